/*
 * Map component model that stores a description string and a LatLng and returns them unchanged; it
 * has no logic of its own.
 */
package hu.bridatia.M2MApp.model.widget;

import com.google.android.gms.maps.model.LatLng;

public class MTWMap extends MTWUIComponent {

	/** title of the marker */
	protected String description;

	/** position of the marker and the camera */
	protected LatLng location;

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public LatLng getLocation() {
		return location;
	}

	public void setLocation(LatLng location) {
		this.location = location;
	}
}
