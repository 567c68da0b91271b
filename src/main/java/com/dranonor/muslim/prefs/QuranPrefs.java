/*
 * Keeps the Quran reader's saved state and options in the private "quran_sharedpref" file. These
 * cover the last reading position, translation language, audio reader, text table, font,
 * scrolling, screen, cycle and repeat values, plus caller-named boolean flags. One instance, built
 * from the application context on the first getInstance call, serves all callers. Getters may be
 * called before any setter, and each then returns its own fixed default. Each setter commits at
 * once.
 */
package com.dranonor.muslim.prefs;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * .quran_sharedpref
 *
 * Quran SharedPreferences
 */
public final class QuranPrefs {

    private static QuranPrefs instance;

    private final SharedPreferences prefs;

    private QuranPrefs(Context context) {
        this.prefs = context.getApplicationContext().getSharedPreferences("quran_sharedpref",
                Context.MODE_PRIVATE);
    }

    /**
     * The method is synchronized so that only one instance is ever created. The context passed on
     * the first call is the only one used.
     */
    public static synchronized QuranPrefs getInstance(Context context) {
        if (instance == null) {
            instance = new QuranPrefs(context);
        }

        return instance;
    }

    // It's surah position
    public final void setLastReadingSura(int sura) {
        SharedPreferences.Editor prefsEditor = prefs.edit();
        prefsEditor.putInt("quran_reading_last_position_sura", sura);
        // commit blocks until the write is done, so calling a setter on every scroll or position
        // change costs one disk write per call.
        prefsEditor.commit();
    }

    public final int getLastReadingSura() {
        // Sura and aya both default to 0 on a fresh install.
        return prefs.getInt("quran_reading_last_position_sura", 0);
    }

    // It's aya number
    public final void setLastReadingAya(int aya) {
        SharedPreferences.Editor prefsEditor = prefs.edit();
        prefsEditor.putInt("quran_reading_last_position_aya", aya);
        prefsEditor.commit();
    }

    public final int getLastReadingAya() {
        return prefs.getInt("quran_reading_last_position_aya", 0);
    }

    // It's read position a view
    public final void setLastReadingScroll(int scroll) {
        SharedPreferences.Editor prefsEditor = prefs.edit();
        prefsEditor.putInt("quran_reading_last_position_scroll", scroll);
        prefsEditor.commit();
    }

    public final int getLastReadingScroll() {
        // Unlike sura and aya, the scroll position defaults to 1 rather than 0.
        return prefs.getInt("quran_reading_last_position_scroll", 1);
    }

    public final void setTranslationLanguage(String laguageName) {
        SharedPreferences.Editor prefsEditor = prefs.edit();
        // Saved values are found only under this exact key spelling, and the getter reads the same
        // string. Changing it in one place would lose the stored language.
        prefsEditor.putString("translation_launage", laguageName);
        prefsEditor.commit();
    }

    public final String getTranslationLanguage() {
        // An empty string means no language was ever stored.
        return prefs.getString("translation_launage", "");
    }

    public final void setAudioReader(int reader) {
        SharedPreferences.Editor prefsEditor = prefs.edit();
        prefsEditor.putInt("quran_audio_reader", reader);
        prefsEditor.commit();
    }

    public final int getAudioReader() {
        return prefs.getInt("quran_audio_reader", 0);
    }

    public final void setAudioReaderLast(int reader) {
        SharedPreferences.Editor prefsEditor = prefs.edit();
        // This key is separate from "quran_audio_reader", so the current reader and the last
        // reader are kept independently. Both default to 0.
        prefsEditor.putInt("quran_audio_reader_last", reader);
        prefsEditor.commit();
    }

    public final int getAudioReaderLast() {
        return prefs.getInt("quran_audio_reader_last", 0);
    }

    public final void setArabicTable(String arabic_table) {
        SharedPreferences.Editor prefsEditor = prefs.edit();
        prefsEditor.putString("arabic_table", arabic_table);
        prefsEditor.commit();
    }

    public final String getArabicTable() {
        // "quran_simple" is returned when no table name has been stored.
        return prefs.getString("arabic_table", "quran_simple");
    }

    public final void setFontSize(int index) {
        SharedPreferences.Editor prefsEditor = prefs.edit();
        prefsEditor.putInt("font_size", index);
        prefsEditor.commit();
    }

    public final int getFontSize() {
        return prefs.getInt("font_size", 0);
    }

    public final void setFontSelectedIndex(int index) {
        SharedPreferences.Editor prefsEditor = prefs.edit();
        prefsEditor.putInt("font_selected_index", index);
        prefsEditor.commit();
    }

    public final int getFontSelectedIndex() {
        // The selected index defaults to 3, while font_size defaults to 0.
        return prefs.getInt("font_selected_index", 3);
    }

    public final void setAutoScroll(boolean autoScroll) {
        SharedPreferences.Editor prefsEditor = prefs.edit();
        // The setter and isAutoScroll must both keep this key string exactly as it is. The setting
        // defaults to true.
        prefsEditor.putBoolean("auto_scoll", autoScroll);
        prefsEditor.commit();
    }

    public final boolean isAutoScroll() {
        return prefs.getBoolean("auto_scoll", true);
    }

    public final void setScreenOn(boolean screenOn) {
        SharedPreferences.Editor prefsEditor = prefs.edit();
        prefsEditor.putBoolean("screen_on", screenOn);
        prefsEditor.commit();
    }

    public final boolean isScreenOn() {
        return prefs.getBoolean("screen_on", true);
    }

    public final void setCycle(int cycle) {
        SharedPreferences.Editor prefsEditor = prefs.edit();
        prefsEditor.putInt("cycle", cycle);
        prefsEditor.commit();
    }

    public final int getCycle() {
        // The cycle count defaults to 2.
        return prefs.getInt("cycle", 2);
    }

    public final void setRepeat(int repeat) {
        SharedPreferences.Editor prefsEditor = prefs.edit();
        // The setter and getRepeat share this key string, and the value defaults to 0.
        prefsEditor.putInt("repate", repeat);
        prefsEditor.commit();
    }

    public final int getRepeat() {
        return prefs.getInt("repate", 0);
    }

    public final void markFlagSet(String key) {
        SharedPreferences.Editor editor = prefs.edit();

        // The key comes from the caller and shares the file with the fixed keys above. A caller
        // key such as "screen_on" would therefore overwrite that setting, so flag keys must differ
        // from them. Only true is ever written here.
        editor.putBoolean(key, true);
        editor.commit();
    }

    /**
     * SharedPreferences.getBoolean throws ClassCastException when the key holds a non-boolean
     * value. Passing a key such as "font_size" here would throw rather than return false.
     */
    public final boolean isFlagSet(String key) {
        // If no flag is stored, default value is false
        return prefs.getBoolean(key, false);
    }
}
