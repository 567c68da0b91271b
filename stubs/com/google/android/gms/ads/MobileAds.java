package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the Mobile Ads SDK's initialiser, MobileAds.initialize. It logs the application id;
 * no ad service is contacted.
 */
public final class MobileAds {
    private MobileAds() {
    }

    public static void initialize(Context context, String applicationId) {
        Log.i("Ads", "ads stand-in initialised for " + applicationId);
    }
}
