package com.google.android.gms.maps.model;

/**
 * Stand-in for Google Maps' marker icon factory.
 */
public class BitmapDescriptorFactory {

	public static final float HUE_AZURE = 210f;

	public static BitmapDescriptor defaultMarker(float hue) {
		return new BitmapDescriptor(hue);
	}
}
