package com.google.android.gms.ads;

/** Stand-in for the Mobile Ads SDK's ad request, built by its nested builder a_2.a(). */
public final class c {
    private c() {
    }

    public static final class a_2 {
        public c a() {
            return new c();
        }
    }
}
