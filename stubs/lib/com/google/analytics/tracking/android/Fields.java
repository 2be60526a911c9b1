package com.google.analytics.tracking.android;

/**
 * Stand-in for Google Analytics v3's parameter names.
 */
public class Fields {
	public static final String SCREEN_NAME = "&cd";
	public static final String HIT_TYPE = "&t";
}
