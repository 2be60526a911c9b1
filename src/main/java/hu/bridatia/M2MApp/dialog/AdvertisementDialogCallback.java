/*
 * Receives completion from AdvertisementDialog when its countdown ends while still showing.
 */
package hu.bridatia.M2MApp.dialog;

public interface AdvertisementDialogCallback {
	
	public void adShowDone();

}
