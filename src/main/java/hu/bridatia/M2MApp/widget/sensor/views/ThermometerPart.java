/*
 * Wraps the inflated thermometer layout in a centred linear layout and exposes the thermometer
 * view found in it.
 */
package hu.bridatia.M2MApp.widget.sensor.views;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import hu.bridatia.M2MApp.R;

public class ThermometerPart extends LinearLayout {
	private Thermometer thermometer;

	private View mView;

	public ThermometerPart(Context context) {
		super(context);

		mView = View.inflate(context, R.layout.component_dashboard_thermometer, null);
		thermometer = (Thermometer) mView.findViewById(R.id.thermometer);

		setGravity(Gravity.CENTER);

		addView(mView);
	}

	/**
	 * Gives callers the inner view so they can update the reading.
	 */
	public Thermometer getThermometer() {
		return thermometer;
	}
}
