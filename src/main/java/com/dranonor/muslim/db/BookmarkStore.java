package com.dranonor.muslim.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.dranonor.muslim.MuslimApp;
import com.dranonor.muslim.prefs.QuranPrefs;
import com.dranonor.muslim.quran.AyaKey;
import com.dranonor.muslim.quran.QuranEdition;
import com.dranonor.muslim.quran.Sura;

import java.io.File;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The Quran database files/quran_v2.db that MuslimApp extracts at start: the 114 suras, the ayahs
 * in the Arabic script the settings name with the chosen translation beside them, and the
 * bookmarks. One connection serves every thread.
 */
public final class BookmarkStore {
    /** One row (sura,aya,'text') of a translation file's INSERT; '' stands for ' in the text. */
    private static final Pattern TRANSLATION_ROW = Pattern.compile("\\((\\d+),(\\d+),'([^']*(?:''[^']*)*)'\\)");

    private static BookmarkStore instance;

    private final SQLiteDatabase db;
    private ArrayList<QuranEdition> suras;

    private BookmarkStore(SQLiteDatabase db) {
        this.db = db;
    }

    public static synchronized BookmarkStore getInstance() {
        if (instance == null) {
            File file = new File(MuslimApp.getInstance().getFilesDir(), "quran_v2.db");
            instance = new BookmarkStore(SQLiteDatabase.openDatabase(file.getPath(), null,
                    SQLiteDatabase.OPEN_READWRITE));
        }
        return instance;
    }

    /** Runs one statement as given. */
    public static void execSql(String sql) {
        getInstance().db.execSQL(sql);
    }

    /**
     * Writes the rows that one statement of a downloaded translation file lists into the table
     * key, as bound values in one transaction; nothing of the statement runs as SQL.
     */
    public static void insertTranslation(String key, String stmt) {
        SQLiteDatabase db = getInstance().db;
        Matcher row = TRANSLATION_ROW.matcher(stmt);
        db.beginTransaction();
        try {
            db.execSQL("CREATE TABLE IF NOT EXISTS \"" + key
                    + "\" (sura INTEGER, aya INTEGER, text TEXT, PRIMARY KEY (sura, aya))");
            while (row.find()) {
                db.execSQL("INSERT OR REPLACE INTO \"" + key + "\" VALUES (?, ?, ?)", new Object[]{
                        Integer.valueOf(row.group(1)), Integer.valueOf(row.group(2)), row.group(3).replace("''", "'")});
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * The 114 suras in order, index = number - 1; also kept as QuranEdition.suras.
     */
    public synchronized ArrayList<QuranEdition> getSuras() {
        if (suras == null) {
            ArrayList<QuranEdition> list = new ArrayList<QuranEdition>();
            Cursor c = db.rawQuery("SELECT sura, ayahs, name_arabic, name FROM suras ORDER BY sura", null);
            while (c.moveToNext()) {
                list.add(new QuranEdition(c.getInt(0), null, c.getInt(1), c.getString(2), c.getString(3),
                        MuslimApp.getInstance()));
            }
            c.close();
            suras = list;
            QuranEdition.suras = list;
        }
        return suras;
    }

    /**
     * A new list of the sura's ayahs in order: number, Arabic text from the table
     * QuranPrefs.getArabicTable() names, and the translation QuranPrefs.getTranslationLanguage()
     * names once it is downloaded ("" otherwise).
     */
    public ArrayList<Sura> getAyahs(int sura) {
        QuranPrefs prefs = QuranPrefs.getInstance(MuslimApp.getInstance());
        String arabic = prefs.getArabicTable();
        String translation = prefs.getTranslationLanguage();
        String sql = "SELECT aya, text, '' FROM \"" + arabic + "\" WHERE sura = ? ORDER BY aya";
        if (!TextUtils.isEmpty(translation) && prefs.isFlagSet(translation)) {
            sql = "SELECT q.aya, q.text, t.text FROM \"" + arabic + "\" q LEFT JOIN \"" + translation
                    + "\" t ON t.sura = q.sura AND t.aya = q.aya WHERE q.sura = ? ORDER BY q.aya";
        }
        ArrayList<Sura> ayahs = new ArrayList<Sura>();
        Cursor c = db.rawQuery(sql, new String[]{String.valueOf(sura)});
        while (c.moveToNext()) {
            ayahs.add(new Sura(c.getInt(0), c.getString(1), c.isNull(2) ? "" : c.getString(2)));
        }
        c.close();
        return ayahs;
    }

    /**
     * A new list of the bookmarks in reading order. As the callers read them, each key holds the
     * sura number in its aya field and the ayah number in its sura field.
     */
    public ArrayList<AyaKey> getBookmarks() {
        ArrayList<AyaKey> bookmarks = new ArrayList<AyaKey>();
        Cursor c = db.rawQuery("SELECT sura, aya FROM bookmarks ORDER BY sura, aya", null);
        while (c.moveToNext()) {
            bookmarks.add(new AyaKey(c.getInt(0), c.getInt(1)));
        }
        c.close();
        return bookmarks;
    }

    public void addBookmark(int sura, int aya) {
        db.execSQL("INSERT OR IGNORE INTO bookmarks (sura, aya) VALUES (?, ?)", new Object[]{sura, aya});
    }

    public void removeBookmark(int sura, int aya) {
        db.execSQL("DELETE FROM bookmarks WHERE sura = ? AND aya = ?", new Object[]{sura, aya});
    }
}
