/*
 * Fetches the published applications from the configured server as JSON, shows one row per
 * application in a LinearLayout, and lets the user mark favorites, sort the rows and open an
 * application. loadData feeds createApplicationList, which records the shown rows in
 * filteredAppList in the same order as the child views of ll_list; notifyAppListStateChanged and
 * sort both depend on that index match. Favorite toggles write through APWFavoritesApplicationDAO
 * and then ask the FavoriteAppsFragment, found by the tag the activity stores, to reload.
 * notifyAppListStateChanged lets other code untick a row without the toggle listener writing to
 * the database again.
 */
package hu.bridatia.M2MApp.fragments;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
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
import hu.bridatia.M2MApp.database.dao.APWFavoritesApplicationDAO;
import hu.bridatia.M2MApp.dialog.AdvertisementDialog;
import hu.bridatia.M2MApp.dialog.AdvertisementDialogCallback;
import hu.bridatia.M2MApp.entity.APWApplication;
import hu.bridatia.M2MApp.global.Global;
import hu.bridatia.M2MApp.model.widget.MTWPage;
import hu.bridatia.M2MApp.service.AppServiceTask;
import hu.bridatia.M2MApp.service.IServiceTaskCompleted;
import hu.bridatia.M2MApp.service.JSONService;
import hu.bridatia.M2MApp.util.MTWUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppListFragment extends Fragment {
	ProgressBar pb;
	LinearLayout ll_list;
	LinearLayout ll_applist_filter_container;
	ProgressBar pbar;

	Button btn_applist_name, btn_applist_rating, btn_applist_other;
	// set while a toggle is unchecked from code, so the listener does not treat it as a user action
	boolean programaticallyRemove = false;
	/**
	 * Limits the notloggedin re-request in loadData to one retry; nothing resets it, so later
	 * notloggedin replies are not retried.
	 */
	private boolean retried = false;

	/**
	 * Rows actually shown, in the same order as ll_list's children; sort reorders this list and
	 * rebuilds the views from it.
	 */
	List<APWApplication> filteredAppList;
	/**
	 * Full parsed server list, also published to Global, including rows that createApplicationList
	 * filters out.
	 */
	List<APWApplication> appList;
	private AppServiceTask task;
	EasyTracker tracker;

	public static AppListFragment newInstance() {
		AppListFragment f = new AppListFragment();
		return f;
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		((AppawareMenuActivity) getActivity()).setAppListFragmentTag(getTag());
		View v = inflater.inflate(R.layout.fragment_applist, null);

		getUIReferences(v);
		setListeners(v);
		loadData();

		tracker = EasyTracker.getInstance(getActivity());

		return v;
	}

	private void getUIReferences(View v) {
		pb = (ProgressBar) v.findViewById(R.id.pb_applist);
		ll_list = (LinearLayout) v.findViewById(R.id.ll_applist);
		ll_applist_filter_container = (LinearLayout) v.findViewById(R.id.ll_applist_filter_container);
		pbar = (ProgressBar) v.findViewById(R.id.pbar_applist);

		btn_applist_name = (Button) v.findViewById(R.id.btn_applist_name);
		btn_applist_rating = (Button) v.findViewById(R.id.btn_applist_rating);
		btn_applist_other = (Button) v.findViewById(R.id.btn_applist_other);
	}

	private void setListeners(View v) {
		View.OnClickListener sortListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each button's tag names the sort to apply on this click, such as "name-d"; sort
				// rewrites the tags each time so repeated clicks alternate the direction.
				sort(v.getTag().toString());
			}
		};

		btn_applist_name.setOnClickListener(sortListener);
		btn_applist_rating.setOnClickListener(sortListener);
		btn_applist_other.setOnClickListener(sortListener);
	}

	private void loadData() {
		try {
			JSONService.callService(
					getActivity(),
					"http://" + Global.getServerUrl(getActivity()) + "/mtw/app.php?published=true"
							+ MTWUtil.mtwApplication.getPartParamDeviceString(), pb,
					new IServiceTaskCompleted<JSONObject>() {
						@Override
						public void onCompleted(JSONObject result) {
							// Cleared on every response, whether parsing succeeds or not.
							MTWUtil.mtwApplication.setDeviceString("");
							// Nothing is built once the fragment has left its activity.
							if (result != null && getActivity() != null) {
								try {
									// A reply without an "applications" array throws JSONException
									// and reaches the error check below, which is how server error
									// replies are told apart from data.
									JSONArray applications = result.getJSONArray("applications");
									appList = new ArrayList<APWApplication>();

									for (int i = 0; i < applications.length(); i++) {
										JSONObject o = applications.getJSONObject(i);
										APWApplication app = new APWApplication(o);
										appList.add(app);
									}
									Global.getInstance().setApplist(appList);
									createApplicationList(appList);
									// Read after the list is built, so if these keys are missing
									// the rows are still shown but the ids are not stored.
									MTWUtil.mtwApplication.setDeviceId(result.getInt("device_id"));
									MTWUtil.mtwApplication.setSoftwareId(result.getInt("software_id"));
								} catch (JSONException e) {
									// optString returns "" when "error" is absent, so a reply with
									// neither data nor an error is only logged.
									if (result.optString("error").equals("")) {
										e.printStackTrace();
									} else {
										// A "notloggedin" error reissues the whole request once.
										if (result.optString("error").equals("notloggedin") && !retried) {
											retried = true;
											loadData();
										}
									}
								}
							} else {
								// A null result still gets a toast, but only while the fragment is
								// attached.
								if (getActivity() != null) {
									Toast.makeText(getActivity(), R.string.no_data, Toast.LENGTH_SHORT).show();
								}
							}
						}
					});
		} catch (NullPointerException e) {
		}
	}

	private void createApplicationList(List<APWApplication> list) {
		// Rebuilding always starts from an empty container, so rows are never duplicated.
		ll_list.removeAllViews();
		ll_list.invalidate();

		// Favorites are read once per rebuild and compared by appId for every row.
		APWFavoritesApplicationDAO dao = new APWFavoritesApplicationDAO(getActivity());
		dao.open();
		List<APWApplication> favorites = dao.getAllFavorites();
		dao.close();

		filteredAppList = new ArrayList<APWApplication>();

		for (int i = 0; i < list.size(); i++) {
			final APWApplication app = list.get(i);
			// Names containing any of three fixed substrings, compared in lower case under the
			// default locale, are skipped and never enter filteredAppList.
			if (!app.name.toLowerCase(Locale.getDefault()).contains("template")
					&& !app.name.toLowerCase(Locale.getDefault()).contains("demo")
					&& !app.name.toLowerCase(Locale.getDefault()).contains("p\ufffdlda")) {

				View v = View.inflate(getActivity(), R.layout.item_app_list_item, null);
				TextView tv = (TextView) v.findViewById(R.id.tv_item_app_list_appname);
				final ToggleButton tb = (ToggleButton) v.findViewById(R.id.toggle_item_app_list_fav);

				// The initial checked state is set before the listener is attached, so marking
				// existing favorites does not write to the database.
				for (APWApplication fav : favorites) {
					if (fav.appId == app.appId) {
						tb.setChecked(true);
					}
				}

				tb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						Log.d("a", "change" + isChecked);
						// The flag is consumed by the first change event that arrives after
						// notifyAppListStateChanged sets it.
						if (programaticallyRemove) {
							programaticallyRemove = false;
						} else {
							// Checking stores the app's id, name and main page id as a favorite;
							// unchecking deletes that favorite.
							if (isChecked) {
								APWFavoritesApplicationDAO dao = new APWFavoritesApplicationDAO(getActivity());
								dao.open();
								dao.createApplication(app.appId, app.name, app.mainPageId);
								dao.close();
							} else {
								APWFavoritesApplicationDAO dao = new APWFavoritesApplicationDAO(getActivity());
								dao.open();
								dao.deleteApplication(app);
								dao.close();
							}

							// The favorites list is refreshed only if that fragment currently
							// exists in the fragment manager.
							String favFragmentTag = ((AppawareMenuActivity) getActivity()).getFavoritesFragmentTag();
							FavoriteAppsFragment fragment = (FavoriteAppsFragment) getActivity()
									.getSupportFragmentManager().findFragmentByTag(favFragmentTag);

							if (fragment != null) {
								fragment.notifyFavoriteSetChanged();
							}
						}
					}
				});

				v.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// Unless the ad dialog is switched off, the app opens only after the
						// dialog reports adShowDone.
						if (Global.getAdvertisementDialogOff((getActivity()))) {
							appListOnClick(app);
						} else {
							new AdvertisementDialog(getActivity(), null, new AdvertisementDialogCallback() {

								@Override
								public void adShowDone() {
									appListOnClick(app);
								}
							}).show();
						}
					}
				});
				tv.setText(app.name);
				// Added in the same order as addView below, which keeps the index in
				// filteredAppList equal to the child index in ll_list.
				filteredAppList.add(app);
				ll_list.addView(v);
			}
		}
	}

	/**
	 * Opens an app only when a network is active and the page-load counter is zero, otherwise it
	 * shows a toast; the loadApp task is kept in task so cancelAsyncTask can stop it, and on
	 * completion the page is stored and MTWPageParserActivity is started.
	 */
	private void appListOnClick(APWApplication app) {
		ConnectivityManager connManager = (ConnectivityManager) getActivity().getSystemService(
				Activity.CONNECTIVITY_SERVICE);
		NetworkInfo info = connManager.getActiveNetworkInfo();
		if (info != null) {
			if (Global.getInstance().getLoadPageCounter() == 0) {
				((MTWActivity) getActivity()).getMTWApplication().setSelectedAppRootId(String.valueOf(app.appId));
				task = JSONService.loadApp(getActivity(), app.appId, app.mainPageId, pb, pbar, false,
						new IServiceTaskCompleted<MTWPage>() {
							@Override
							public void onCompleted(MTWPage result) {
								if (getActivity() != null) {
									((MTWActivity) getActivity()).getMTWApplication().setCurrentPage(result);
									Intent intent = new Intent(getActivity(), MTWPageParserActivity.class);
									startActivity(intent);
								}
							}
						}, 0, null, true);
				task.execute();
			} else {
				Toast.makeText(getActivity(), R.string.page_load, Toast.LENGTH_SHORT).show();
			}
		} else {
			Toast.makeText(getActivity(), R.string.no_connection, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Finds the row by index in filteredAppList and unticks its toggle with programaticallyRemove
	 * set, so the listener skips the database write and the favorites refresh; if the list has not
	 * been built yet, the resulting exception is swallowed.
	 */
	public void notifyAppListStateChanged(APWApplication removedApplication) {
		try {
			for (int i = 0; i < filteredAppList.size(); i++) {

				APWApplication app = filteredAppList.get(i);

				if (app.appId == removedApplication.appId) {
					View v = ll_list.getChildAt(i);
					programaticallyRemove = true;

					((ToggleButton) v.findViewById(R.id.toggle_item_app_list_fav)).setChecked(false);
				}
			}
		} catch (Exception e) {
			// nothing to do
		}
	}

	/**
	 * Returns true only when a running task was cancelled; a finished, pending or absent task
	 * gives false.
	 */
	public boolean cancelAsyncTask() {
		if (task != null && task.getStatus() == AsyncTask.Status.RUNNING) {
			task.cancel(true);
		} else {
			return false;
		}

		return true;
	}

	/**
	 * All three buttons are first reset to their default labels, tags and black text, then the
	 * matching branch gives the clicked button the opposite-direction tag and blue text. Example:
	 * tag "name-d" sorts by name ascending ignoring case and sets "name-a", so the next click
	 * sorts descending. "rating-a" orders by createDate descending, "rating-d" ascending; the
	 * "other" tags sort by altText. An unknown tag only resets the buttons and rebuilds.
	 */
	public void sort(String s) {
		try {
			btn_applist_name.setText(getResources().getString(R.string.btn_sort_name_asc));
			btn_applist_rating.setText(getResources().getString(R.string.btn_sort_rating_desc));
			btn_applist_other.setText(getResources().getString(R.string.btn_sort_else_desc));
			btn_applist_name.setTag("name-d");
			btn_applist_rating.setTag("rating-a");
			btn_applist_other.setTag("other-d");
			btn_applist_name.setTextColor(Color.BLACK);
			btn_applist_rating.setTextColor(Color.BLACK);
			btn_applist_other.setTextColor(Color.BLACK);

			if (s.equals("name-a")) {
				btn_applist_name.setText(getResources().getString(R.string.btn_sort_name_desc));
				btn_applist_name.setTag("name-d");
				btn_applist_name.setTextColor(Color.BLUE);
				Collections.sort(filteredAppList, new Comparator<APWApplication>() {
					@Override
					public int compare(APWApplication emp1, APWApplication emp2) {
						return emp1.name.compareToIgnoreCase(emp2.name) * (-1);
					}
				});
			} else if (s.equals("name-d")) {
				btn_applist_name.setText(getResources().getString(R.string.btn_sort_name_asc));
				btn_applist_name.setTag("name-a");
				btn_applist_name.setTextColor(Color.BLUE);
				Collections.sort(filteredAppList, new Comparator<APWApplication>() {
					@Override
					public int compare(APWApplication emp1, APWApplication emp2) {
						return emp1.name.compareToIgnoreCase(emp2.name);
					}
				});
			} // RATING SORT
			else if (s.equals("rating-a")) {
				btn_applist_rating.setText(getResources().getString(R.string.btn_sort_rating_desc));
				btn_applist_rating.setTag("rating-d");
				btn_applist_rating.setTextColor(Color.BLUE);
				Collections.sort(filteredAppList, new Comparator<APWApplication>() {
					@Override
					public int compare(APWApplication emp1, APWApplication emp2) {
						return emp2.createDate.compareTo(emp1.createDate);
					}
				});
			} else if (s.equals("rating-d")) {
				btn_applist_rating.setText(getResources().getString(R.string.btn_sort_rating_asc));
				btn_applist_rating.setTag("rating-a");
				btn_applist_rating.setTextColor(Color.BLUE);
				Collections.sort(filteredAppList, new Comparator<APWApplication>() {
					@Override
					public int compare(APWApplication emp1, APWApplication emp2) {
						return emp1.createDate.compareTo(emp2.createDate);
					}
				});
			} else if (s.equals("other-a")) {
				btn_applist_other.setText(getResources().getString(R.string.btn_sort_else_desc));
				btn_applist_other.setTag("other-d");
				btn_applist_other.setTextColor(Color.BLUE);

				Collections.sort(filteredAppList, new Comparator<APWApplication>() {
					@Override
					public int compare(APWApplication emp1, APWApplication emp2) {
						return emp1.altText.compareToIgnoreCase(emp2.altText) * (-1);
					}
				});
			} else if (s.equals("other-d")) {
				btn_applist_other.setText(getResources().getString(R.string.btn_sort_else_asc));
				btn_applist_other.setTag("other-a");
				btn_applist_other.setTextColor(Color.BLUE);

				Collections.sort(filteredAppList, new Comparator<APWApplication>() {
					@Override
					public int compare(APWApplication emp1, APWApplication emp2) {
						return emp1.altText.compareToIgnoreCase(emp2.altText);
					}
				});
			}

			// Views are rebuilt rather than moved, so toggles and click handlers are recreated
			// from the sorted list and favorites are read again.
			ll_list.removeAllViews();
			createApplicationList(filteredAppList);
		} catch (Exception e) {
		}
	}

	@Override
	public void onResume() {
		// Data is fetched again only when no rows are shown, for example after a failed first
		// load.
		if (ll_list.getChildCount() == 0) {
			loadData();
		}
		super.onResume();
		tracker.set(Fields.SCREEN_NAME, getClass().getSimpleName());
		tracker.send(MapBuilder.createAppView().build());
	}

}
