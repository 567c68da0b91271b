/*
 * Tests ReadActivity, which lists one row per ayah plus a leading bismillah row, except in
 * Al-Fatihah. The tests cover moving to the next sura and storing it as the last-read sura on
 * pause. They also cover the ayah menu's bookmark, copy and share actions, and reopening at a new
 * intent's sura and position. Static helpers start the activity, wait for its rows, and tap a row
 * and a menu item.
 */
package com.dranonor.muslim.quran;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dranonor.muslim.MuslimApp;
import com.dranonor.muslim.R;
import com.dranonor.muslim.db.BookmarkStore;
import com.dranonor.muslim.prefs.QuranPrefs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class ReadActivityTest {
    private MuslimApp app;

    @Before
    public void setUp() throws Exception {
        app = QuranTestSupport.startApp();
    }

    /**
     * Returns only the activity, so a caller cannot move its lifecycle on; reading keeps the
     * controller for that.
     */
    static ReadActivity open(Context context, int sura, int scroll) throws Exception {
        return reading(context, sura, scroll).get();
    }

    /** Starts ReadActivity on the sura and waits until its rows are loaded. */
    static ActivityController<ReadActivity> reading(Context context, int sura, int scroll) throws Exception {
        // The position key is spelled scollPosition, the same spelling the new-intent test uses.
        Intent intent = new Intent(context, ReadActivity.class).putExtra("suraId", sura).putExtra("scollPosition", scroll);
        ActivityController<ReadActivity> controller = Robolectric.buildActivity(ReadActivity.class, intent).setup();
        ListView list = controller.get().findViewById(R.id.ayahList);
        // Waits up to 200 rounds of 10 ms for the rows, which are loaded off the main thread.
        for (int i = 0; i < 200 && list.getCount() == 0; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        return controller;
    }

    /** Taps the row of the list position and returns it; the ayah menu opens. */
    static View tapRow(ReadActivity read, int position) {
        ListView list = read.findViewById(R.id.ayahList);
        // Selecting and idling lays out the row first. The child index is relative to the first
        // visible row, so position 255 with row 255 at the top is child 0.
        list.setSelection(position);
        shadowOf(Looper.getMainLooper()).idle();
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        list.performItemClick(row, position, position);
        return row;
    }

    static void menu(int id) {
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
        // Idling lets the menu action's toast, clipboard or dialog appear before the caller checks
        // it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void readsASuraWithTheBismillahRowExceptInAlFatihah() throws Exception {
        ActivityController<ReadActivity> reading = reading(app, 1, 0);
        ReadActivity read = reading.get();
        ListView list = read.findViewById(R.id.ayahList);
        // Al-Fatihah has 7 rows and no extra row, and its first row hides the bismillah header.
        assertEquals(7, list.getCount());
        assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.bismillahHeader).getVisibility());
        assertEquals("1.Al-Fatihah", ((TextView) read.findViewById(R.id.suraTitleTranslation)).getText().toString());

        read.findViewById(R.id.btnNextSura).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // 287 rows are Al-Baqarah's 286 ayahs plus the bismillah row.
        assertEquals(287, list.getCount());
        assertEquals("2.Al-Baqarah", ((TextView) read.findViewById(R.id.suraTitleTranslation)).getText().toString());
        // Pausing stores the sura on screen, 2, not the one the activity started with.
        reading.pause();
        assertEquals(2, QuranPrefs.getInstance(app).getLastReadingSura());

        read = open(app, 112, 0);
        list = read.findViewById(R.id.ayahList);
        // Sura 112 gives 5 rows; row 0 holds only the header, with its ayah content hidden.
        assertEquals(5, list.getCount());
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.bismillahHeader).getVisibility());
        assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.ayahContent).getVisibility());
        // Row 1 holds the first ayah, because row 0 is the bismillah row.
        String ayah1 = ((TextView) list.getChildAt(1).findViewById(R.id.ayahArabic)).getText().toString();
        assertTrue(ayah1, ayah1.startsWith("\uFED7\u064F\uFEDE\u0652 ") && ayah1.endsWith(" \ufd3f\u0661\ufd3e"));
    }

    @Test
    public void ayahMenuBookmarksCopiesAndShares() throws Exception {
        // The translation table is created in quran_v2.db, and a row is added through a separate
        // connection that is closed before the activity opens.
        BookmarkStore.execSql("CREATE TABLE en_sahih (sura INTEGER, aya INTEGER, text TEXT)");
        SQLiteDatabase db = SQLiteDatabase.openDatabase(new File(app.getFilesDir(), "quran_v2.db").getPath(),
                null, SQLiteDatabase.OPEN_READWRITE);
        db.execSQL("INSERT INTO en_sahih VALUES (?, ?, ?)", new Object[]{2, 255, "Allah - there is no deity except Him"});
        db.close();
        // Marking and selecting en_sahih makes the copied text include the translation line.
        QuranPrefs.getInstance(app).markFlagSet("en_sahih");
        QuranPrefs.getInstance(app).setTranslationLanguage("en_sahih");
        ReadActivity read = open(app, 2, 255);

        // List position 255 is ayah 255, because position 0 is the bismillah row.
        tapRow(read, 255);
        menu(R.id.menuBookmark);
        assertEquals("Bookmark added", ShadowToast.getTextOfLatestToast());
        assertEquals(new AyaKey(2, 255), BookmarkStore.getInstance().getBookmarks().get(0));

        tapRow(read, 255);
        // On a bookmarked ayah, the same menu item reads Remove bookmark.
        assertEquals("Remove bookmark", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.menuBookmark)).getText().toString());
        menu(R.id.menuCopy);
        // getAyahs is zero-based, so index 254 is ayah 255.
        String arabic = BookmarkStore.getInstance().getAyahs(2).get(254).getArabic();
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        // The clip joins the Arabic text, the translation and a reference line with newlines.
        assertEquals(arabic + "\nAllah - there is no deity except Him\nQuran, Al-Baqarah (2:255)",
                clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // A ResolveInfo registered for ACTION_SEND with image/png gives the share grid one target
        // to click.
        ResolveInfo target = new ResolveInfo();
        target.activityInfo = new ActivityInfo();
        target.activityInfo.packageName = "share.target";
        target.activityInfo.name = "share.target.Send";
        Intent send = new Intent(Intent.ACTION_SEND).addCategory(Intent.CATEGORY_DEFAULT).setType("image/png");
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(send, target);
        tapRow(read, 255);
        menu(R.id.menuShare);
        View grid = ShadowDialog.getLatestDialog().findViewById(R.id.share_grid);
        grid.findViewById(R.id.share_item_layout).performClick();
        Intent shared = shadowOf(read).getNextStartedActivity();
        assertEquals("Read the Quran, Al-Baqarah(2:255)", shared.getStringExtra(Intent.EXTRA_TEXT));
        // Sharing sends a reference text and leaves a non-empty save.png in the photo directory.
        assertTrue(new File(com.dranonor.muslim.util.FileUtils.getPhotoDirectory(), "save.png").length() > 0);
    }

    @Test
    public void aNewIntentOpensAtItsOwnPosition() throws Exception {
        ActivityController<ReadActivity> reading = reading(app, 1, 0);
        ListView list = reading.get().findViewById(R.id.ayahList);
        // The new intent arrives between pause and resume, and the loop then idles about 200 ms
        // for the reload.
        reading.pause().newIntent(new Intent(app, ReadActivity.class).putExtra("suraId", 2).putExtra("scollPosition", 255)).resume();
        for (int i = 0; i < 20; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        // The same ListView now holds Al-Baqarah, scrolled so that ayah 255 is the first visible
        // row.
        assertEquals(287, list.getCount());
        assertEquals(255, list.getFirstVisiblePosition());
    }
}
