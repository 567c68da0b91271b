/*
 * Reads and writes two values in the private "default_setting_preference" file through the
 * application context: a manual-location flag and a stored UUID string. Every call fetches the
 * SharedPreferences again and saves with commit, which writes synchronously before returning.
 */
package com.dranonor.muslim.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.dranonor.muslim.MuslimApp;

public final class PreferenceUtil {
    private final static String DEFAULT_PREF = "default_setting_preference";

    private final static String IS_MANUAL_LOCATION = "is_manual_location";
    private final static String UUID_KEY = "uuid_key";

    /**
     * Taken from MuslimApp when the class is first loaded, so the application instance must
     * already exist before any method here runs.
     */
    private static Context appContext = MuslimApp.getInstance();

    public static boolean isManualLocation() {
        SharedPreferences sharedPreferences
                = appContext.getSharedPreferences(DEFAULT_PREF, Context.MODE_PRIVATE);
        // A missing flag reads as false.
        return sharedPreferences.getBoolean(IS_MANUAL_LOCATION, false);
    }

    public static void enableManualLocation() {
        SharedPreferences sharedPreferences
                = appContext.getSharedPreferences(DEFAULT_PREF, Context.MODE_PRIVATE);
        sharedPreferences.edit().putBoolean(IS_MANUAL_LOCATION, true).commit();
    }

    public static String getUuid() {
        SharedPreferences sharedPreferences
                = appContext.getSharedPreferences(DEFAULT_PREF, Context.MODE_PRIVATE);
        // Returns an empty string until setUuid has stored a value.
        return sharedPreferences.getString(UUID_KEY, "");
    }

    public static void setUuid(String uuid) {
        SharedPreferences sharedPreferences
                = appContext.getSharedPreferences(DEFAULT_PREF, Context.MODE_PRIVATE);
        sharedPreferences.edit().putString(UUID_KEY, uuid).commit();
    }
}
