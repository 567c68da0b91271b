/*
 * Tests QuranActivity's two pages. The sura list shows 114 rows with translated names, and a tap
 * opens ReadActivity with a suraId extra. The bookmark page lists a last-read row first, then the
 * stored bookmarks; a tap opens that sura and a long press asks, through a dialog, to delete it.
 * Each test starts from QuranTestSupport.startApp, whose singletons are reset, so prefs and
 * bookmarks from earlier tests are gone.
 */
package com.dranonor.muslim.quran;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;
import android.widget.TextView;

import com.dranonor.muslim.MuslimApp;
import com.dranonor.muslim.R;
import com.dranonor.muslim.db.BookmarkStore;
import com.dranonor.muslim.prefs.QuranPrefs;
import com.dranonor.muslim.view.PagerSlidingTabStrip;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class QuranActivityTest {
    /**
     * Kept so QuranPrefs can be reached for the same application.
     */
    private MuslimApp app;

    @Before
    public void setUp() throws Exception {
        app = QuranTestSupport.startApp();
    }

    /**
     * Polls up to 200 times, sleeping 10 ms and idling each time, until an adapter is set and at
     * least one row is laid out. It returns the list even if that never happens, and the
     * assertions then fail.
     */
    private static ListView filled(QuranActivity quran, int id) throws Exception {
        ListView list = quran.findViewById(id);
        for (int i = 0; i < 200 && (list.getAdapter() == null || list.getChildCount() == 0); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        return list;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void listsTheSurasAndTheBookmarks() throws Exception {
        // Both the bookmark and the last-read sura are stored before the activity is built, so its
        // first load includes them.
        BookmarkStore.getInstance().addBookmark(2, 255);
        QuranPrefs.getInstance(app).setLastReadingSura(18);
        QuranActivity quran = Robolectric.buildActivity(QuranActivity.class).setup().get();

        ListView suras = filled(quran, R.id.title_list_view);
        assertEquals(114, suras.getCount());
        assertEquals("Al-Fatihah", text(suras.getChildAt(0), R.id.sura_name_simple));
        // The translated name is followed by the ayah count in parentheses, 7 for Al-Fatihah.
        assertEquals("Pembukaan (7)", text(suras.getChildAt(0), R.id.sura_name_translation));
        // List position 1 opens suraId 2, so the sura number is the position plus one.
        suras.performItemClick(suras.getChildAt(1), 1, 1);
        Intent read = shadowOf(quran).getNextStartedActivity();
        assertEquals(ReadActivity.class.getName(), read.getComponent().getClassName());
        assertEquals(2, read.getIntExtra("suraId", 0));

        ((PagerSlidingTabStrip) quran.findViewById(R.id.tab_strip)).getChildAt(1).performClick();
        assertEquals(1, ((ViewPager) quran.findViewById(R.id.view_pager)).getCurrentItem());
        ListView bookmarks = filled(quran, R.id.list_view);
        // Two rows: the last-read row for sura 18 and the single stored bookmark.
        assertEquals(2, bookmarks.getCount());
        assertEquals("Last read", text(bookmarks.getChildAt(0), R.id.bookmark_title));
        assertEquals("Al-Kahf", text(bookmarks.getChildAt(0), R.id.bookmark_number));
        assertEquals("Al-Baqarah", text(bookmarks.getChildAt(1), R.id.bookmark_title));
        assertEquals("Ayah 255", text(bookmarks.getChildAt(1), R.id.bookmark_aya));
        // Tapping the last-read row opens sura 18.
        bookmarks.performItemClick(bookmarks.getChildAt(0), 0, 0);
        assertEquals(18, shadowOf(quran).getNextStartedActivity().getIntExtra("suraId", 0));

        // The long-click listener is called directly; after the confirm button and idling, only
        // the last-read row remains and the store is empty.
        bookmarks.getOnItemLongClickListener().onItemLongClick(bookmarks, bookmarks.getChildAt(1), 1, 1);
        ShadowDialog.getLatestDialog().findViewById(R.id.custom_dialog_positive).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, bookmarks.getCount());
        assertEquals(0, BookmarkStore.getInstance().getBookmarks().size());
    }

    @Test
    public void aLongPressOnABookmarkOnlyAsksToDeleteIt() throws Exception {
        BookmarkStore.getInstance().addBookmark(2, 255);
        QuranActivity quran = Robolectric.buildActivity(QuranActivity.class).setup().get();
        ((PagerSlidingTabStrip) quran.findViewById(R.id.tab_strip)).getChildAt(1).performClick();
        ListView bookmarks = filled(quran, R.id.list_view);
        View row = bookmarks.getChildAt(1);
        // x is the row's horizontal middle and y its vertical middle in list coordinates, so the
        // touch lands on row 1.
        float x = row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        bookmarks.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // Idling for twice the long-press timeout makes sure the long-press callback fires before
        // the finger lifts.
        ShadowLooper.idleMainLooper(2 * ViewConfiguration.getLongPressTimeout(), TimeUnit.MILLISECONDS);
        bookmarks.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(ShadowDialog.getLatestDialog());
        assertNull(shadowOf(quran).getNextStartedActivity());
    }
}
