package com.google.android.gms.ads;

/**
 * Stand-in for the Mobile Ads SDK's banner size (an ad service that can't be had here). Only the
 * constant the app uses exists: SMART_BANNER, a full-width banner 50dp high.
 */
public final class AdSize {
    public static final AdSize SMART_BANNER = new AdSize(50);

    final int heightDp;

    private AdSize(int heightDp) {
        this.heightDp = heightDp;
    }
}
