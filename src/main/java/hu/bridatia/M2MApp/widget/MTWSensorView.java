/*
 * A fragment built on PlaceholderFragment that only stores the given MTWSensor model and Context
 * in package-private fields.
 */
package hu.bridatia.M2MApp.widget;

import android.content.Context;

import hu.bridatia.M2MApp.model.widget.MTWSensor;
import hu.bridatia.M2MApp.widget.sensor.PlaceholderFragment;

public class MTWSensorView extends PlaceholderFragment {

	MTWSensor sensor;
	Context ctx;
	
	public MTWSensorView(Context context, MTWSensor mSensor) {
		sensor = mSensor;
		ctx = context;
	}
	
}
