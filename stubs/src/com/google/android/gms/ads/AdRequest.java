package com.google.android.gms.ads;

/**
 * Stand-in for the ad service's request: it asks for nothing.
 */
public class AdRequest {
	public static class Builder {
		public Builder addTestDevice(String deviceId) {
			return this;
		}

		public AdRequest build() {
			return new AdRequest();
		}
	}
}
