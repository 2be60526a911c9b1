/*
 * Shows the settings screen and writes each change straight to the preferences kept by Global.
 * onCreateView inflates the layout and registers the fragment's tag with AppawareMenuActivity. It
 * then looks up the views, loads the stored values into them, and only after that attaches the
 * listeners. Changing the server logs out an AdminLoginFragment if one exists, and clearing
 * favourites updates the app list and favourites fragments found by the tags the activity keeps.
 */
package hu.bridatia.M2MApp.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;

import hu.bridatia.M2MApp.AppawareMenuActivity;
import hu.bridatia.M2MApp.R;
import hu.bridatia.M2MApp.database.dao.APWFavoritesApplicationDAO;
import hu.bridatia.M2MApp.entity.APWApplication;
import hu.bridatia.M2MApp.global.Global;

/**
 * Fragment class responsible for rendering options settings
 *
 */
public class SettingsFragment extends Fragment {

	LinearLayout ll_server_url;
	TextView tv_clear_fav_list, tv_server_url;
	Spinner spinner_settings_start_page, spinner_settings_url;
	CheckBox checkBox_settings_ads;
	EasyTracker tracker;
	
	/**
	 * Creates the fragment with no arguments; all its state comes from Global.
	 */
	public static SettingsFragment newInstance(){
		return new SettingsFragment();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated without a parent, so the layout params of the root element in fragment_settings
		// are not applied; the fragment manager attaches the returned view to the container.
		View v = inflater.inflate(R.layout.fragment_settings, null);
		//get it's own tag
		((AppawareMenuActivity)getActivity()).setSettingsFragmentTag(getTag());
		// Order matters: init reads the views found here, and listeners are attached after init so
		// that setChecked on the checkbox does not run its listener and rewrite the stored value.
		setUIReferences(v);
		init();
		setListeners();		
		tracker = EasyTracker.getInstance(getActivity());
		return v;
	}	

	/**
	 * Initializing references for views within the fragment's layout
	 *  
	 * @param v
	 */
	private void setUIReferences(View v){
		ll_server_url = (LinearLayout)v.findViewById(R.id.ll_settings_serverurl_line);
		tv_clear_fav_list = (TextView)v.findViewById(R.id.tv_settings_clear_fav_list);
		spinner_settings_start_page = (Spinner)v.findViewById(R.id.spinner_settings_start_page);
		spinner_settings_url = (Spinner) v.findViewById(R.id.spinner_settings_server);
		checkBox_settings_ads = (CheckBox)v.findViewById(R.id.checkBox_settings_ads);
	}

	/**
	 * Initializing default views of the layout
	 * 
	 */
	private void init(){
		// The stored home page index is used directly as the spinner position, so it has to lie
		// within the spinner's items.
		spinner_settings_start_page.setSelection(Global.getHomePage(getActivity()));
		// When the stored server has no index in the list (-1), setSelection is skipped.
		if(Global.getServerUrlFromList(getActivity()) != -1){
			spinner_settings_url.setSelection(Global.getServerUrlFromList(getActivity()));
		}
		// Checked means the advertisement dialog is off, matching the values the checkbox listener
		// writes.
		checkBox_settings_ads.setChecked(Global.getAdvertisementDialogOff(getActivity()));
	}

	/**
	 * Initializing listeners for views within the fragment's layout
	 * 
	 */
	private void setListeners(){

		tv_clear_fav_list.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				clearFavoritesList();
			}
		});		
		
		spinner_settings_url.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> av, View v, int position, long id) {
				// A Spinner reports its initial selection at first layout: the stored server, or
				// item 0 when the stored one is not in the list (-1). Only a different choice is
				// stored and logs the admin out.
				if(position != Math.max(Global.getServerUrlFromList(getActivity()), 0)){
					Global.setServerUrlFromList(getActivity(), position);
					String fragmentTag = ((AppawareMenuActivity) getActivity())
							.getAdminFragmentTag();
					AdminLoginFragment frag = (AdminLoginFragment) getActivity()
							.getSupportFragmentManager().findFragmentByTag(
									fragmentTag);
					// The admin fragment is found by the tag the activity stores; when none exists
					// the new server is stored without a message.
					if (frag != null) {
						Toast.makeText(
								getActivity(),
								getResources().getString(R.string.login_error),
								Toast.LENGTH_SHORT).show();
						frag.logout();
					}
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> av) {
			}
		});		
		spinner_settings_start_page.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> av, View v, int position, long id) {
				// Also runs at the spinner's first layout with the current selection, writing the
				// same index back.
				Global.setHomePage(getActivity(), position);
			}

			@Override
			public void onNothingSelected(AdapterView<?> av) {
			}
		});
		checkBox_settings_ads.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// The preference is stored as the strings "off" and "on", not as a boolean.
				if(isChecked){
					Global.setAdvertisementDialogOff(getActivity(), "off");
				}else{
					Global.setAdvertisementDialogOff(getActivity(), "on");
				}
			}
		});
	}

	/**
	 * 	Clear favorite list in the phone's database.
	 * 
	 */
	private void clearFavoritesList(){
		// The DAO has to be open for the read and the clear below, and it is closed right after
		// the clear.
		APWFavoritesApplicationDAO favoriteAppList = new APWFavoritesApplicationDAO(getActivity());
		favoriteAppList.open();
		
		String fragmentTag = ((AppawareMenuActivity)getActivity()).getAppListFragmentTag();
		AppListFragment appfrag = (AppListFragment)((AppawareMenuActivity)getActivity()).getSupportFragmentManager()
				.findFragmentByTag(fragmentTag);
		// The favourites are read and reported before clearApplicationList runs, so the app list
		// is told about each one that was stored. With no app list fragment present the loop is
		// skipped.
		if(appfrag != null){
			for(APWApplication app : favoriteAppList.getAllFavorites()){
				appfrag.notifyAppListStateChanged(app);
			}
		}
		favoriteAppList.clearApplicationList();
		favoriteAppList.close();
		Toast.makeText(getActivity(), R.string.favorites_cleared, Toast.LENGTH_SHORT).show();
		fragmentTag = ((AppawareMenuActivity) getActivity()).getFavoritesFragmentTag();
		FavoriteAppsFragment fragment = (FavoriteAppsFragment) getActivity().getSupportFragmentManager()
				.findFragmentByTag(fragmentTag);
		// The favourites fragment refreshes only if it exists under the tag the activity keeps.
		if(fragment != null){
			fragment.notifyFavoriteSetChanged();	
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// The screen name is the class's simple name, "SettingsFragment".
		tracker.set("&cd", this.getClass().getSimpleName());
		tracker.send(MapBuilder.createAppView().build());
	}
}
