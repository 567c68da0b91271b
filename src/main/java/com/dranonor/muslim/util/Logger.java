package com.dranonor.muslim.util;

import android.util.Log;

/**
 * Thin wrapper over android.util.Log. Callers often pass e.getMessage(), which may be null, so a
 * null message is logged as "null" instead of throwing.
 */
public final class Logger {
    private static final String DEFAULT_TAG = "Muslim";

    private Logger() {
    }

    public static void log(String tag, String msg) {
        Log.i(tag(tag), String.valueOf(msg));
    }

    public static void debug(String tag, String msg) {
        Log.d(tag(tag), String.valueOf(msg));
    }

    public static void error(String tag, String msg) {
        Log.e(tag(tag), String.valueOf(msg));
    }

    public static void error(String msg) {
        error(DEFAULT_TAG, msg);
    }

    public static void logException(String tag, Throwable e) {
        Log.e(tag(tag), String.valueOf(e), e);
    }

    private static String tag(String tag) {
        return tag == null ? DEFAULT_TAG : tag;
    }
}
