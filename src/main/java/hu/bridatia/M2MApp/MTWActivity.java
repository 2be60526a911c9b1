/*
 * Base activity that gives subclasses typed access to the application as MTWApplication and calls
 * its initCache in onCreate, after the superclass, so a subclass's own onCreate can already use
 * the cache.
 */
package hu.bridatia.M2MApp;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

/**
 * Base of the app's activities: it reaches the application object and makes sure its image cache
 * exists before any page asks for a bitmap.
 */
public class MTWActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getMTWApplication().initCache();
	}

	public MTWApplication getMTWApplication() {
		return (MTWApplication) getApplication();
	}
}
