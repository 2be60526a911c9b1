/*
 * Lists favourite applications, and each row has two actions. The star button removes the
 * application from the favourites database. It also tells the application-list fragment, found by
 * tag in the host AppawareMenuActivity, and drops the row from this adapter. Tapping the row opens
 * the application, after an advertisement dialog unless that dialog is switched off. Opening needs
 * an active network and a zero page-load counter. It then starts a load task, kept in a field for
 * cancelAsyncTask, and opens the page parser activity with the result.
 */
package hu.bridatia.M2MApp.adapters;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import hu.bridatia.M2MApp.AppawareMenuActivity;
import hu.bridatia.M2MApp.MTWActivity;
import hu.bridatia.M2MApp.MTWPageParserActivity;
import hu.bridatia.M2MApp.R;
import hu.bridatia.M2MApp.database.dao.APWFavoritesApplicationDAO;
import hu.bridatia.M2MApp.dialog.AdvertisementDialog;
import hu.bridatia.M2MApp.dialog.AdvertisementDialogCallback;
import hu.bridatia.M2MApp.entity.APWApplication;
import hu.bridatia.M2MApp.fragments.AppListFragment;
import hu.bridatia.M2MApp.global.Global;
import hu.bridatia.M2MApp.model.widget.MTWPage;
import hu.bridatia.M2MApp.service.AppServiceTask;
import hu.bridatia.M2MApp.service.IServiceTaskCompleted;
import hu.bridatia.M2MApp.service.JSONService;

import java.util.List;

public class FavoritListAdapter extends ArrayAdapter<APWApplication> {

	ProgressBar pb;

	AppServiceTask task;
	ProgressBar pbar;

	public FavoritListAdapter(Context context, List<APWApplication> objects, ProgressBar pb, ProgressBar pbar) {
		super(context, R.layout.item_fav_list_item, objects);
		this.pb = pb;
		this.pbar = pbar;

	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		// Both listeners are set again on every bind, so they act on the current position even for
		// recycled rows.
		final ViewHolder holder;

		if (convertView == null) {
			convertView = View.inflate(getContext(), R.layout.item_fav_list_item, null);
			holder = new ViewHolder();
			holder.name = (TextView) convertView.findViewById(R.id.tv_item_fav_list_appname);
			holder.fav = (ImageButton) convertView.findViewById(R.id.toggle_item_fav_list_fav);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		if (getItem(position) != null) {
			holder.name.setText(getItem(position).name);

			holder.fav.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {

					// A new DAO is opened and closed for each removal.
					APWFavoritesApplicationDAO db = new APWFavoritesApplicationDAO(getContext());
					db.open();
					db.deleteApplication(getItem(position));
					db.close();

					String tag = ((AppawareMenuActivity) getContext()).getAppListFragmentTag();
					AppListFragment fragment = (AppListFragment) ((AppawareMenuActivity) getContext()).getSupportFragmentManager().findFragmentByTag(tag);
					if (fragment != null) {
						// The fragment is told first and remove runs last. After the row is
						// removed, getItem(position) would return the next item.
						fragment.notifyAppListStateChanged(getItem(position));
					}
					remove(getItem(position));

				}
			});

			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {

					// When the ad dialog is on, loading waits for adShowDone.
					if (Global.getAdvertisementDialogOff(getContext())) {
						favListOnClick(position);
					} else {
						AdvertisementDialog dlg = new AdvertisementDialog(getContext(), null, new AdvertisementDialogCallback() {

							@Override
							public void adShowDone() {
								favListOnClick(position);

							}
						});
						dlg.show();
					}
				}
			});
		}

		return convertView;
	}

	/**
	 * A null active network info means there is no connection, so only a no_connection toast is
	 * shown.
	 */
	private void favListOnClick(final int position) {
		ConnectivityManager cm = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm.getActiveNetworkInfo() != null) {
			if (Global.getInstance().getLoadPageCounter() == 0) {
				((MTWActivity) getContext()).getMTWApplication().setSelectedAppId(String.valueOf(getItem(position).appId));
				// The favourite's appId serves as the root id, the version argument is 0 and no
				// first result is passed.
				task = JSONService.loadApp((MTWActivity) getContext(), getItem(position).appId, getItem(position).mainPageId, pb, pbar, false,
						new IServiceTaskCompleted<MTWPage>() {

							@Override
							public void onCompleted(MTWPage result) {
								if (getContext() != null) {
									((MTWActivity) getContext()).getMTWApplication().setCurrentPage(result);
									Intent intent = new Intent(getContext(), MTWPageParserActivity.class);
									getContext().startActivity(intent);
								}
							}
						}, 0, null, true);
				task.execute();

			} else {
				Toast.makeText(getContext(), R.string.page_load, Toast.LENGTH_SHORT).show();
			}

		} else {
			Toast.makeText(getContext(), R.string.no_connection, Toast.LENGTH_SHORT).show();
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
		public ImageButton fav;
	}

	/**
	 * Returns true only when the stored task was RUNNING and a cancel with interrupt was
	 * requested.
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
