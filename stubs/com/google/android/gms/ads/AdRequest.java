/*
 * Stand-in for the ad service's request (Google Mobile Ads), which no registry here serves.
 * Ads are not rebuilt: the builder takes the callers' test devices and the request carries nothing.
 */
package com.google.android.gms.ads;

public class AdRequest {

	public static final String DEVICE_ID_EMULATOR = "emulator";

	public static final class Builder {

		public Builder addTestDevice(String deviceId) {
			return this;
		}

		public AdRequest build() {
			return new AdRequest();
		}
	}
}
