package com.google.android.gms.ads;

/**
 * Stand-in for the ad service's listener: the members that SelectVideo overrides.
 */
public abstract class AdListener {
	public void onAdLoaded() {
	}

	public void onAdFailedToLoad(int errorCode) {
	}

	public void onAdOpened() {
	}

	public void onAdLeftApplication() {
	}

	public void onAdClosed() {
	}
}
