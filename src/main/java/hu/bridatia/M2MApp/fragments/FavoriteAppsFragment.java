/*
 * Shows the stored favorite applications in a ListView through FavoritListAdapter, reading them
 * from APWFavoritesApplicationDAO when the view is created and again whenever
 * notifyFavoriteSetChanged is called. It stores its tag in the activity so AppListFragment can
 * find it after a favorite toggle, and cancelAsyncTask defers to the adapter, which is given both
 * progress bars.
 */
package hu.bridatia.M2MApp.fragments;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.Fields;
import com.google.analytics.tracking.android.MapBuilder;

import hu.bridatia.M2MApp.AppawareMenuActivity;
import hu.bridatia.M2MApp.R;
import hu.bridatia.M2MApp.adapters.FavoritListAdapter;
import hu.bridatia.M2MApp.database.dao.APWFavoritesApplicationDAO;
import hu.bridatia.M2MApp.service.AppServiceTask;

public class FavoriteAppsFragment extends Fragment {
	ListView favList;
	ProgressBar pb;
	ProgressBar pbar;
	EasyTracker tracker;

	AppServiceTask task;

	public static FavoriteAppsFragment newInstance() {
		FavoriteAppsFragment f = new FavoriteAppsFragment();
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		((AppawareMenuActivity) getActivity()).setFavoritesFragmentTag(getTag());

		View v = inflater.inflate(R.layout.fragment_favorite_apps, null);

		setUIReferences(v);
		initList();
		tracker = EasyTracker.getInstance(getActivity());
		return v;
	}

	private void setUIReferences(View v) {
		favList = (ListView) v.findViewById(R.id.list_favorites);
		pb = (ProgressBar) v.findViewById(R.id.pb_favlist);
		pbar = (ProgressBar) v.findViewById(R.id.pbar_favlist);
	}

	private void initList() {
		// Rows are shown with no divider between them.
		favList.setDividerHeight(0);
		APWFavoritesApplicationDAO dao = new APWFavoritesApplicationDAO(getActivity());
		dao.open();
		favList.setAdapter(new FavoritListAdapter(getActivity(), dao.getAllFavorites(), pb, pbar));
		dao.close();

	}

	/**
	 * Empties the adapter and refills it from the database; SDK levels above GINGERBREAD_MR1 use
	 * addAll, older ones the adapter's addAllGingerbread, and the list is redrawn only after the
	 * DAO is closed.
	 */
	public void notifyFavoriteSetChanged() {

		APWFavoritesApplicationDAO dao = new APWFavoritesApplicationDAO(getActivity());
		dao.open();
		((FavoritListAdapter) favList.getAdapter()).clear();
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
			((FavoritListAdapter) favList.getAdapter()).addAll(dao.getAllFavorites());
		} else {
			((FavoritListAdapter) favList.getAdapter()).addAllGingerbread(dao.getAllFavorites());
		}
		dao.close();
		((FavoritListAdapter) favList.getAdapter()).notifyDataSetChanged();

	}

	/**
	 * Reports whatever the adapter returns, so the result depends entirely on the adapter's own
	 * task state.
	 */
	public boolean cancelAsyncTask() {
		return ((FavoritListAdapter) favList.getAdapter()).cancelAsyncTask();
	}
	
	@Override
	public void onResume() {
		// Each resume reports this class's simple name to Analytics as the current screen.
		super.onResume();
		tracker.set(Fields.SCREEN_NAME, getClass().getSimpleName());
		tracker.send(MapBuilder.createAppView().build());
	}

}
