/*
 * Refreshes the screens of AppawareMenuActivity when the broadcast it is registered for arrives
 * while a network connection is up. If the app list fragment is attached, it re-runs onResume on
 * the app list and templates fragments and calls Reconnect on the admin login fragment. The
 * fragments are found by the tags the activity exposes.
 */
package hu.bridatia.M2MApp.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import hu.bridatia.M2MApp.AppawareMenuActivity;
import hu.bridatia.M2MApp.fragments.AdminLoginFragment;
import hu.bridatia.M2MApp.fragments.AppListFragment;
import hu.bridatia.M2MApp.fragments.TemplatesFragment;

public class NetworkStateReceiver extends BroadcastReceiver {

	AppawareMenuActivity activity;
	
	public NetworkStateReceiver(AppawareMenuActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		// Without an attached app list fragment the broadcast is ignored, even when the network is
		// connected.
		AppListFragment appListFragment = (AppListFragment)this.activity.getSupportFragmentManager().findFragmentByTag(this.activity.appListFragmentIdentifier);
		if(appListFragment != null){
			if (isConnected(context)) {

				((AppListFragment)this.activity.getSupportFragmentManager().findFragmentByTag(this.activity.appListFragmentIdentifier)).onResume();
				((TemplatesFragment)this.activity.getSupportFragmentManager().findFragmentByTag(this.activity.templateListFragmentIdentifier)).onResume();
				((AdminLoginFragment)this.activity.getSupportFragmentManager().findFragmentByTag(this.activity.adminFragmentIdentifier)).Reconnect();
				Log.i("connect", "refreshed");
			}
		}
	}
	
	public boolean isConnected(Context context) {
	    ConnectivityManager cm =
	        (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);

	    NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
	    // No active network counts as disconnected.
	    return (activeNetwork != null && activeNetwork.isConnected());
	}

}
