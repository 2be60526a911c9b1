/*
 * Supplies the server root that createURL prefixes to requests, live by default, with a static
 * flag selecting the development root.
 */
package hu.bridatia.M2MApp.service;

public final class URLProvider {

	private static final String LIVE_SERVER_ROOT = "https://shop.provider.example:9000/";
	private static final String DEV_SERVER_ROOT = "http://203.0.113.10:9001/";

	private static boolean devMode = false;

	public static final String getURL() {
		return devMode ? DEV_SERVER_ROOT : LIVE_SERVER_ROOT;
	}

	public static final void setDevMode(boolean dev) {
		devMode = dev;		
	}

}
