package hu.bridatia.M2MApp;

public final class BuildConfig {
	public final static boolean DEBUG = false;
}
