/*
 * Keeps a few app-wide flags and small settings in the private "config_sharedpref" preferences
 * file through one shared instance. Callers get the instance from getInstance, and each setter
 * commits its value at once.
 */
package com.dranonor.muslim.prefs;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * .config_sharedpref
 * <p>
 * Another SharedPreferences
 */
public final class ConfigPrefs {

    private static ConfigPrefs instance;

    private final SharedPreferences prefs;

    private ConfigPrefs(Context context) {
        // The application context is used so that the instance, which lives as long as the
        // process, holds no Activity.
        this.prefs = context.getApplicationContext().getSharedPreferences("config_sharedpref",
                Context.MODE_PRIVATE);
    }

    /**
     * The method is synchronized so that two threads can't each create an instance. Only the first
     * caller's context is used; later contexts are ignored.
     */
    public static synchronized ConfigPrefs getInstance(Context context) {
        if (instance == null) {
            instance = new ConfigPrefs(context);
        }
        return instance;
    }

    public final void markRateUsShown() {
        SharedPreferences.Editor prefsEditor = prefs.edit();
        prefsEditor.putBoolean("is_rate_us", true);
        // commit writes synchronously, so the value is already stored when this method returns.
        prefsEditor.commit();
    }

    public final void setFmPlayingItem(int item) {
        SharedPreferences.Editor prefsEditor = prefs.edit();
        prefsEditor.putInt("fm_playing_item", item);
        prefsEditor.commit();
    }

    public final int getFmPlayingItem() {
        // This returns -1 until setFmPlayingItem has stored a value.
        return prefs.getInt("fm_playing_item", -1);
    }

    public final void markArrowShowed() {
        SharedPreferences.Editor prefsEditor = prefs.edit();
        prefsEditor.putBoolean("is_arrow_showed", true);
        prefsEditor.commit();
    }

    public final boolean isArrowShowed() {
        return prefs.getBoolean("is_arrow_showed", false);
    }

    public final void setFeatureItem(String feature) {
        SharedPreferences.Editor prefsEditor = prefs.edit();
        prefsEditor.putString("feature_item", feature);
        prefsEditor.commit();
    }
}
