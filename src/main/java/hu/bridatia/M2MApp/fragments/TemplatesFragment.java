/*
 * Shows a list of applications whose names contain certain substrings, loading them from the
 * server once and caching them in the shared Global app list. onCreateView collects the views and
 * then calls loadData, which fetches the JSON list only when the cache is empty, parses it,
 * appends a mockup sensor entry, caches it and builds the rows. Tapping a row may first show an
 * advertisement dialog and then calls appListOnClick. That method checks connectivity and the
 * Global page-load counter, and then starts a loading task whose page result opens
 * MTWPageParserActivity. The host activity can stop that task through cancelAsyncTask.
 */
package hu.bridatia.M2MApp.fragments;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.Fields;
import com.google.analytics.tracking.android.MapBuilder;

import hu.bridatia.M2MApp.AppawareMenuActivity;
import hu.bridatia.M2MApp.MTWActivity;
import hu.bridatia.M2MApp.MTWPageParserActivity;
import hu.bridatia.M2MApp.R;
import hu.bridatia.M2MApp.dialog.AdvertisementDialog;
import hu.bridatia.M2MApp.dialog.AdvertisementDialogCallback;
import hu.bridatia.M2MApp.entity.APWApplication;
import hu.bridatia.M2MApp.global.Global;
import hu.bridatia.M2MApp.model.widget.MTWPage;
import hu.bridatia.M2MApp.service.AppServiceTask;
import hu.bridatia.M2MApp.service.IServiceTaskCompleted;
import hu.bridatia.M2MApp.service.JSONService;
import hu.bridatia.M2MApp.util.MTWUtil;
import hu.bridatia.M2MApp.util.mockup.MTWMockupSensor;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment for application template list
 * 
 */
public class TemplatesFragment extends Fragment {

	/**
	 * Creates a new fragment instance
	 */
	public static TemplatesFragment newInstance() {
		return new TemplatesFragment();
	}

	/**
	 * Progress bar passed both to the list service call and to the app loading task; pbar is
	 * passed only to the loading task.
	 */
	ProgressBar pb;
	List<APWApplication> appList;
	List<APWApplication> filteredAppList;
	LinearLayout ll_list;
	LinearLayout ll_templates_filter_container;
	ProgressBar pbar;
	/**
	 * Last started app-loading task, kept so cancelAsyncTask can stop it.
	 */
	private AppServiceTask task;
	/**
	 * Limits the "notloggedin" reload to one retry for the lifetime of this fragment instance.
	 */
	private boolean retried = false;
	EasyTracker tracker;

	/**
	 * Creates view, inflates its subviews and loads data to them
	 */
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		((AppawareMenuActivity) getActivity()).setTemplateListFragmentTag(getTag());
		View v = inflater.inflate(R.layout.fragment_templates, null);
		// Views must be looked up before loadData, because createApplicationList writes into
		// ll_list.
		getUIReferences(v);
		loadData();

		// The tracker is set here and is used by onResume to report the screen.
		tracker = EasyTracker.getInstance(getActivity());
		return v;
	}

	/**
	 * Gets view references
	 * 
	 * @param v
	 *            fragment root view
	 */
	private void getUIReferences(View v) {
		pb = (ProgressBar) v.findViewById(R.id.pb_templates);
		
		ll_list = (LinearLayout) v.findViewById(R.id.ll_templates);

		ll_templates_filter_container = (LinearLayout) v
				.findViewById(R.id.ll_templates_filter_container);
		// The filter container is always hidden by this fragment.
		ll_templates_filter_container.setVisibility(View.GONE);

		pbar = (ProgressBar) v.findViewById(R.id.pbar_templates);
	}

	/**
	 * Loads data by service call
	 */
	private void loadData() {
		// A non-empty cached list skips the network and rebuilds the rows from the cache, so the
		// server is asked only while the shared list is empty.
		if (Global.getInstance().getApplist().isEmpty()) {
			JSONService
					.callService(
							getActivity(),
							"http://"
									+ Global.getServerUrl(getActivity())
									+ "/mtw/app.php?published=true"
									+ MTWUtil.mtwApplication.getPartParamDeviceString(),
							pb, new IServiceTaskCompleted<JSONObject>() {
								@Override
								public void onCompleted(JSONObject result) {
									// The device string is cleared on every response, including a
									// null one.
									MTWUtil.mtwApplication.setDeviceString("");
									// The response can arrive after the fragment is detached; with
									// no activity, nothing is built and no toast is shown.
									if (result != null && getActivity() != null) {
										try {
											JSONArray applications = result
													.getJSONArray("applications");
											appList = new ArrayList<APWApplication>();
											for (int i = 0; i < applications
													.length(); i++) {
												JSONObject o = applications
														.getJSONObject(i);
												APWApplication app = new APWApplication(
														o);
												appList.add(app);
											}
											// The mockup sensor always goes last, after the server
											// entries, and is cached with them.
											appList.add(new MTWMockupSensor());
											// The list is cached before the rows are built, so
											// onResume and later instances reuse it; it must stay
											// an ArrayList for setApplist's cast.
											Global.getInstance().setApplist(
													appList);
											createApplicationList(appList);
											// The ids are read after the list is shown and cached,
											// so a missing "device_id" throws into the catch block
											// with the list already in place.
											MTWUtil.mtwApplication
													.setDeviceId(result
															.getInt("device_id"));
											MTWUtil.mtwApplication
													.setSoftwareId(result
															.getInt("software_id"));
										} catch (JSONException e) {
											// On a parse failure, the response's "error" field
											// decides what happens: "notloggedin" reloads once,
											// any other error text is ignored, and no error field
											// prints the stack trace.
											if (!result.optString("error").equals("")) {
												// reissued once
												if(result.optString("error").equals("notloggedin") && !retried){
													retried = true;
													loadData();
												}
											} else {
												e.printStackTrace();
											}
										}

									} else {
										if (getActivity() != null) {
											Toast.makeText(getActivity(),
													R.string.no_data,
													Toast.LENGTH_SHORT)
													.show();
										}
									}

								}
							});
		} else {
			createApplicationList(Global.getInstance().getApplist());
		}

	}

	/**
	 * Creates application list view. Adds only applications named as template
	 * or demo, without star icon.
	 * 
	 * @param list
	 */
	private void createApplicationList(List<APWApplication> list) {
		// Old rows are cleared first, so repeated calls from onResume don't duplicate entries.
		ll_list.removeAllViews();
		filteredAppList = new ArrayList<APWApplication>();
		for (int i = 0; i < list.size(); i++) {
			final APWApplication app = list.get(i);
				
			// The match is case-insensitive in the default locale; for example "My Demo App"
			// lowers to "my demo app", contains "demo" and gets a row, while non-matching entries
			// get none.
			if (app.name.toLowerCase(Locale.getDefault()).contains("template")
					|| app.name.toLowerCase(Locale.getDefault()).contains(
							"demo")
					|| app.name.toLowerCase(Locale.getDefault()).contains("p\ufffdlda") ) {
				
				View v = View.inflate(getActivity(),
						R.layout.item_app_list_item, null);
				TextView tv = (TextView) v
						.findViewById(R.id.tv_item_app_list_appname);
				ToggleButton tbtn = (ToggleButton) v
						.findViewById(R.id.toggle_item_app_list_fav);
				// Rows here never show the favourite toggle.
				tbtn.setVisibility(View.GONE);
	
				v.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The stored advertisement flag being "off" opens the app at once;
						// otherwise the app opens only from the dialog's adShowDone callback.
						if (Global.getAdvertisementDialogOff(getActivity())) {
							appListOnClick(app);
						} else {
							new AdvertisementDialog(getActivity(), null,
									new AdvertisementDialogCallback() {
										@Override
											public void adShowDone() {
												appListOnClick(app);
										}
									})
									.show();
						}
					}
	
				});
	
				tv.setText(app.name);
				ll_list.addView(v);
			}
		}
	}

	/**
	 * Method to open application on application list click
	 * 
	 * @param app
	 *            application model object, which includes name, identifiers
	 *            etc.
	 */
	private void appListOnClick(APWApplication app) {
		ConnectivityManager cm = (ConnectivityManager) getActivity()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Without an active network, nothing is loaded and only the no_connection toast appears.
		if (cm.getActiveNetworkInfo() != null) {
			// A non-zero counter means a page load is pending elsewhere, so this tap is refused
			// with a toast; this method itself never changes the counter.
			if (Global.getInstance().getLoadPageCounter() == 0) {
				((MTWActivity) getActivity()).getMTWApplication()
						.setSelectedAppRootId(
								String.valueOf(app.appId));
				// The root id is stored as a string before loading starts, so it is set even if
				// the load is later cancelled.
				task = JSONService.loadApp(getActivity(), app.appId,
						app.mainPageId, pb, pbar, false,
						new IServiceTaskCompleted<MTWPage>() {

							@Override
							public void onCompleted(MTWPage result) {
								// The page is set as current only while still attached; then the
								// parser activity is started to show it.
								if (getActivity() != null) {
									((MTWActivity) getActivity())
											.getMTWApplication()
											.setCurrentPage(result);
									Intent intent = new Intent(getActivity(),
											MTWPageParserActivity.class);
									startActivity(intent);
								}
							}
						}, 0, null, true);
				// The task is stored before it runs, so cancelAsyncTask can reach it.
				task.execute();
			} else {
				Toast.makeText(getActivity(), R.string.page_load,
						Toast.LENGTH_SHORT).show();
			}
		} else {
			Toast.makeText(getActivity(), R.string.no_connection,
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Cancels the app loading task if it is running
	 * 
	 * @return true if the task was cancelled
	 */
	public boolean cancelAsyncTask() {
		// Only a RUNNING task is cancelled, with interruption; a pending, finished or absent task
		// returns false.
		if (task != null && task.getStatus() == AsyncTask.Status.RUNNING) {
			task.cancel(true);
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Reloads data if the list is empty and reports the screen view
	 */
	@Override
	public void onResume() {
		// An empty list means no rows were built yet, for example after a failed or null response,
		// so loading is tried again.
		if (ll_list.getChildCount() == 0) {
			loadData();
		}
		super.onResume();
		// The screen is reported under the class's simple name.
		tracker.set(Fields.SCREEN_NAME, getClass().getSimpleName());
		tracker.send(MapBuilder.createAppView().build());
	}

}
