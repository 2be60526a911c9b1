/*
 * Holds two custom Android permission names as public string constants inside a nested permission
 * class.
 */
package hu.bridatia.M2MApp;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "hu.bridatia.appaware.permission.C2D_MESSAGE";
		public static final String MAPS_RECEIVE = "hu.bridatia.pogramajanlo.permission.MAPS_RECEIVE";
    }
}
