package com.google.android.gms.maps;

import android.widget.TextView;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for a Google map: keeps its camera position and markers and shows them as text in its
 * view.
 */
public class GoogleMap {

	private final TextView view;
	private CameraPosition cameraPosition;
	private final List<MarkerOptions> markers = new ArrayList<MarkerOptions>();

	GoogleMap(TextView view) {
		this.view = view;
	}

	public void moveCamera(CameraUpdate update) {
		cameraPosition = update.position;
		show();
	}

	/**
	 * This returns nothing here; the real addMarker returns the Marker it adds.
	 */
	public void addMarker(MarkerOptions options) {
		markers.add(options);
		show();
	}

	private void show() {
		StringBuilder text = new StringBuilder("Map");
		if (cameraPosition != null) {
			text.append(" at ").append(cameraPosition.target).append(", zoom ").append(cameraPosition.zoom);
		}
		for (MarkerOptions marker : markers) {
			text.append("\n\u25BC ").append(marker.getTitle()).append(" (").append(marker.getPosition()).append(')');
		}
		view.setText(text);
	}
}
