package com.dranonor.muslim.util;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * Base addresses of the servers the app talks to. Each is a default-preferences setting whose
 * default is the address the code names, so that a run can point it at another machine.
 */
public final class ServerSettings {
    public static final String QURAN_AUDIO = "server_quran_audio";
    public static final String ADHAN = "server_adhan";
    public static final String TRANSLATION = "server_translation";
    public static final String GOOGLE_PLACES = "server_google_places";
    public static final String FOURSQUARE = "server_foursquare";
    public static final String FEEDBACK = "server_feedback";

    private ServerSettings() {
    }

    public static String get(Context context, String key, String defaultUrl) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(key, defaultUrl);
    }
}
