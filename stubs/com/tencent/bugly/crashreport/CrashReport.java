package com.tencent.bugly.crashreport;

import android.util.Log;

/** Stand-in for Bugly's remote crash service: a caught exception is only logged. */
public final class CrashReport {
    private CrashReport() {
    }

    public static void postCatchedException(Throwable throwable) {
        Log.e("CrashReport", "caught exception", throwable);
    }
}
