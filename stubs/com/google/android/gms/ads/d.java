package com.google.android.gms.ads;

/**
 * Stand-in for the Mobile Ads SDK's banner size (an ad service that can't be had here). Only the
 * constant the app uses exists: g, a full-width banner 50dp high.
 */
public final class d {
    public static final d g = new d(50);

    final int heightDp;

    private d(int heightDp) {
        this.heightDp = heightDp;
    }
}
