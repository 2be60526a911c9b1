package com.google.android.gms.ads;

import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for the Google Mobile Ads request: it only keeps the test devices it names.
 */
public class AdRequest {

	public static final String DEVICE_ID_EMULATOR = "emulator";

	private final Set<String> testDevices;

	private AdRequest(Set<String> testDevices) {
		this.testDevices = testDevices;
	}

	/** true when this device, taken to be the emulator, is a test device */
	public boolean isTestDevice() {
		// The real isTestDevice takes a Context and checks this device's own ID.
		return testDevices.contains(DEVICE_ID_EMULATOR);
	}

	public static final class Builder {
		private final Set<String> testDevices = new HashSet<String>();

		public Builder addTestDevice(String deviceId) {
			testDevices.add(deviceId);
			return this;
		}

		public AdRequest build() {
			return new AdRequest(testDevices);
		}
	}
}
