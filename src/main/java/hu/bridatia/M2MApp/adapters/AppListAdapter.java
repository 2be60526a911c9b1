/*
 * Shows applications as a clickable list, and opening one runs two steps. Tapping a row requests
 * that application's page data from the configured server. If the response carries a "versions"
 * array, a dialog lists the versions and the chosen one is loaded. Otherwise the application is
 * loaded straight from the response already fetched. The last load task is kept in a field so the
 * host can cancel it, and the context must be an MTWActivity.
 */
package hu.bridatia.M2MApp.adapters;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import hu.bridatia.M2MApp.MTWActivity;
import hu.bridatia.M2MApp.MTWPageParserActivity;
import hu.bridatia.M2MApp.R;
import hu.bridatia.M2MApp.entity.APWApplication;
import hu.bridatia.M2MApp.entity.APWVersion;
import hu.bridatia.M2MApp.global.Global;
import hu.bridatia.M2MApp.model.widget.MTWPage;
import hu.bridatia.M2MApp.service.AppServiceTask;
import hu.bridatia.M2MApp.service.IServiceTaskCompleted;
import hu.bridatia.M2MApp.service.JSONService;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppListAdapter extends ArrayAdapter<APWApplication> {

	/**
	 * Progress bar handed to the page request and to the load task.
	 */
	ProgressBar pb;
	
	/**
	 * Second progress bar, passed only to the load task.
	 */
	ProgressBar pbar;

	Context mContext;

	AppServiceTask task;

	/**
	 * Container inside the version dialog that holds one row per version; it is replaced each time
	 * the dialog is built.
	 */
	LinearLayout ll_list;
	AlertDialog dlgVersions;
	/**
	 * Versions parsed from the latest response. It is reset to null before each parse, so it stays
	 * null when the response has no "versions" array.
	 */
	ArrayList<APWVersion> versionList = null;

	public AppListAdapter(Context context, List<APWApplication> objects, ProgressBar pb, ProgressBar pbar) {
		super(context, R.layout.item_pure_app_list_item, objects);
		this.pb = pb;
		this.mContext = context;
		this.pbar = pbar;
		
	}

	/**
	 * Rows are recycled through a ViewHolder stored in the view's tag. The click listener is set
	 * again on every bind so that it captures the current position and not one from a recycled
	 * row.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolder holder;

		if (convertView == null) {
			convertView = View.inflate(getContext(), R.layout.item_pure_app_list_item, null);
			holder = new ViewHolder();
			holder.name = (TextView) convertView.findViewById(R.id.tv_pure_item_app_list_appname);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		if (getItem(position) != null) {
			holder.name.setText(getItem(position).name);
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {

					// The server is asked for the page with app_root_id set to the item's appId.
					JSONService.callService(mContext, "http://" + Global.getServerUrl(mContext) + "/mtw/page.php?app_root_id=" + getItem(position).appId,
							pb, new IServiceTaskCompleted<JSONObject>() {

								@Override
								public void onCompleted(JSONObject result) {
									if (result == null) {
										Toast toast = Toast.makeText(getContext(), R.string.no_connection, Toast.LENGTH_SHORT);
										toast.show();
									} else {
										versionList = null;
										try {
											// getJSONArray throws when "versions" is missing,
											// which skips the dialog and leaves versionList null
											// for the fallback below.
											JSONArray versions = result.getJSONArray("versions");
											versionList = new ArrayList<APWVersion>();
											for (int i = 0; i < versions.length(); i++) {
												JSONObject o = versions.getJSONObject(i);
												versionList.add(new APWVersion(o));
											}
											loadDialog(position);
										} catch (JSONException e) {
											e.printStackTrace();
										}
										// no version list in the response: load the app directly
										if (versionList == null) {
											loadApp(position, getItem(position).appId, 0, result.toString());
										}
									}
								}
							});
				}
			});
		}

		return convertView;
	}

	/**
	 * Builds the version dialog with one row per entry in versionList, so it must run only after
	 * versionList is filled. mContext must be an Activity for the root lookup.
	 */
	private void loadDialog(final int position) {
		// Fixed window size in pixels, applied after the dialog is shown.
		int screenWidth = 450;
		int screenHeight = 600;
		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.version_list_dialog, (ViewGroup) ((Activity) mContext).findViewById(R.id.version_list_dialog_root));

		this.ll_list = (LinearLayout) layout.findViewById(R.id.ll_versionlist);

		for (int i = 0; i < versionList.size(); i++) {
			final APWVersion version = versionList.get(i);
			View v = View.inflate(mContext, R.layout.item_version_list_item, null);
			TextView tv = ((TextView) v.findViewById(R.id.tv_item_version_list_appname));
			tv.setText(version.name);
			v.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The dialog is dismissed first, then that version's appVersion is loaded. No
					// first result is passed, so the page is fetched again.
					dlgVersions.dismiss();
					loadApp(position, getItem(position).appId, version.appVersion, null);
				}
			});
			this.ll_list.addView(v);
		}

		AlertDialog.Builder builderVersions = new AlertDialog.Builder(this.mContext);
		builderVersions.setTitle(getItem(position).name + " versions:");

		builderVersions.setView(layout);

		dlgVersions = builderVersions.create();
		dlgVersions.show();
		dlgVersions.getWindow().setLayout(screenWidth, screenHeight);
	}

	/**
	 * Loads only when the global page-load counter is zero; otherwise it just shows a toast. appId
	 * becomes the selected application id, and it is 0 when no version was chosen. On completion
	 * the page is stored on the application object and the page parser activity is opened, unless
	 * the context is already gone.
	 */
	private void loadApp(final int position, final long appRootId, long appId, String firstResult) {
		if (Global.getInstance().getLoadPageCounter() == 0) {
			((MTWActivity) getContext()).getMTWApplication().setSelectedAppId(String.valueOf(appId));
			task = JSONService.loadApp((MTWActivity) getContext(), appRootId, getItem(position).mainPageId, pb,  pbar, true, new IServiceTaskCompleted<MTWPage>() {

				@Override
				public void onCompleted(MTWPage result) {
					if (getContext() != null) {
						((MTWActivity) getContext()).getMTWApplication().setCurrentPage(result);
						Intent intent = new Intent(getContext(), MTWPageParserActivity.class);
						getContext().startActivity(intent);
					}
				}
			}, appId, firstResult, true);
			// The task is kept in the field so cancelAsyncTask can reach it, and only the newest
			// one is reachable.
			task.execute();

		} else {
			Toast.makeText(getContext(), R.string.page_load, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Adds items one at a time with add().
	 */
	public void addAllGingerbread(List<APWApplication> items) {

		for (APWApplication item : items) {
			add(item);
		}

	}

	private static class ViewHolder {

		public TextView name;
	}

	/**
	 * Returns true only when the stored task was RUNNING and a cancel with interrupt was
	 * requested. It returns false when there is no task or it has finished.
	 */
	public boolean cancelAsyncTask() {
		boolean ret = false;
		if (task != null && task.getStatus() == AsyncTask.Status.RUNNING) {
			task.cancel(true);
			ret = true;
		}
		return ret;
	}

}
