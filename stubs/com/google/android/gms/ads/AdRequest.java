package com.google.android.gms.ads;

/** Stand-in for the Mobile Ads SDK's ad request, built by its nested Builder.build(). */
public final class AdRequest {
    private AdRequest() {
    }

    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
