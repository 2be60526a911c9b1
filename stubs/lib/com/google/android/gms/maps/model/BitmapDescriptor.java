package com.google.android.gms.maps.model;

/**
 * Stand-in for Google Maps' marker icon: a marker of one hue.
 */
public class BitmapDescriptor {

	final float hue;

	BitmapDescriptor(float hue) {
		this.hue = hue;
	}
}
