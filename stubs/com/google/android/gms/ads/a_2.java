package com.google.android.gms.ads;

/**
 * Stand-in for the Mobile Ads SDK's ad listener: a() when an ad has loaded, a(int) with an error
 * code when it failed.
 */
public abstract class a_2 {
    public void a() {
    }

    public void a(int errorCode) {
    }
}
