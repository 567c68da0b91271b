package com.google.android.gms.ads;

/**
 * Stand-in for the Mobile Ads SDK's ad listener: onAdLoaded() when an ad has loaded,
 * onAdFailedToLoad(int) with an error code when it failed.
 */
public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
