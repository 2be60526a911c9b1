package com.google.android.gms.maps.model;

import java.io.Serializable;

/**
 * Stand-in for Google Maps' LatLng: a latitude and longitude in degrees.
 */
public class LatLng implements Serializable {

	private static final long serialVersionUID = 1L;

	public final double latitude;
	public final double longitude;

	/**
	 * Unclamped and unwrapped here, unlike the real LatLng.
	 */
	public LatLng(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}

	@Override
	public String toString() {
		return latitude + ", " + longitude;
	}
}
