package com.google.android.gms.internal;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the Mobile Ads SDK's initialiser (MobileAds.initialize under its shipped name).
 * It logs the application id; no ad service is contacted.
 */
public final class ann {
    private static final ann INSTANCE = new ann();

    public static ann a() {
        return INSTANCE;
    }

    public void a(Context context, String applicationId) {
        Log.i("Ads", "ads stand-in initialised for " + applicationId);
    }
}
