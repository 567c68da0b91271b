/*
 * Robolectric tests of the launch and the home screen, all built on startHome. startHome runs
 * SplashActivity, waits up to thirty seconds for the data files, advances the main looper so the
 * splash starts the next screen, and builds MainActivity from that intent. The tests check the
 * extracted databases and the tile order, that each tile opens its screen with the ad banner laid
 * out below the body, and the popup menu's targets. They also cover a long-press drag that
 * reorders tiles, a cancelled drag, and an upward drag that opens the sliding panel.
 */
package com.dranonor.muslim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.dranonor.muslim.mediaplay.MediaPlayService;
import com.dranonor.muslim.model.ChannelItem;
import com.dranonor.muslim.view.DragGrid;
import com.dranonor.muslim.view.GridDragAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

    /** Starts the launcher, waits for the data step and follows into the home screen. */
    static MainActivity startHome() throws InterruptedException {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        File files = splash.getFilesDir();
        long deadline = System.currentTimeMillis() + 30000;
        // Both the ready flag and the geography file are awaited; the deadline turns a stuck data
        // step into a failed assertion instead of an endless loop.
        while (!MuslimApp.isDataReady() || !new File(files, "geography.db").exists()) {
            assertTrue("data step timed out", System.currentTimeMillis() < deadline);
            Thread.sleep(20);
        }
        // Runs whatever the splash posted within 1.5 s of looper time, during which it is expected
        // to start the next screen and finish.
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertTrue(splash.isFinishing());
        return Robolectric.buildActivity(MainActivity.class, next).setup().get();
    }

    static GridDragAdapter tiles(MainActivity main) {
        // The grid's adapter holds the tile list in display order.
        return (GridDragAdapter) ((DragGrid) main.findViewById(R.id.feature_grid)).getAdapter();
    }

    @Test
    public void launcherExtractsTheDataAndOpensTheHomeGrid() throws Exception {
        MainActivity main = startHome();
        assertTrue(new File(main.getFilesDir(), "quran_v2.db").length() > 0);
        assertTrue(new File(main.getFilesDir(), "geography.db").length() > 0);
        StringBuilder names = new StringBuilder();
        for (ChannelItem item : tiles(main).items) {
            names.append(item.name).append('|');
        }
        // The names joined with a trailing bar pin both the set of tiles and their order.
        assertEquals("Quran|Prayer times|Qibla|Islamic calendar|99 Names|Nearby|FM radio|Feedback|Premium|",
                names.toString());
    }

    @Test
    public void eachTileOpensItsScreen() throws Exception {
        MainActivity main = startHome();
        DragGrid grid = main.findViewById(R.id.feature_grid);
        String[] screens = {"quran.QuranActivity", "pray.PrayActivity", "qibla.QiblaActivity",
                "calender.IslamicCalendarActivity", "names.AllahNamesActivity", "nearby.NearByListActivity",
                "radio.FMActivity", "FeedBackActivity", "billing.PremiumActivity"};
        // A bind to MediaPlayService is answered with the binder of a service Robolectric creates,
        // so a screen that binds to it during setup gets a connection.
        shadowOf(main.getApplication()).setComponentNameAndServiceForBindService(new ComponentName(main,
                MediaPlayService.class), Robolectric.setupService(MediaPlayService.class).onBind(null));
        for (int i = 0; i < screens.length; i++) {
            // Position and id are both i, matching the order checked in the screens array.
            grid.performItemClick(grid.getChildAt(i), i, i);
            Intent intent = shadowOf(main).getNextStartedActivity();
            // Resolving the intent yields the target activity's class name, whether the tile's
            // intent is explicit or implicit.
            assertEquals("com.dranonor.muslim." + screens[i],
                    main.getPackageManager().resolveActivity(intent, 0).activityInfo.name);
            // Right after it opens, a screen's ad banner is 50 px high and its body has the rest.
            Activity screen = Robolectric.buildActivity(
                    Class.forName("com.dranonor.muslim." + screens[i]).asSubclass(Activity.class), intent).setup().get();
            // Screens without an ad_layout skip the layout checks.
            View banner = screen.findViewById(R.id.ad_layout);
            if (banner != null) {
                ViewGroup column = (ViewGroup) banner.getParent();
                // The body is taken to be the sibling placed just before the banner in the same
                // parent.
                View body = column.getChildAt(column.indexOfChild(banner) - 1);
                assertEquals(screens[i], 50, banner.getHeight());
                // The banner's bottom equals the column's height and its top equals the body's
                // bottom, so it fills the last 50 px and the body ends exactly where the banner
                // begins.
                assertEquals(screens[i], column.getHeight(), banner.getBottom());
                assertEquals(screens[i], banner.getTop(), body.getBottom());
                assertTrue(screens[i], body.getHeight() > 0);
            }
        }
    }

    @Test
    public void popupMenuOpensSettingsAndAbout() throws Exception {
        MainActivity main = startHome();
        int[] items = {R.id.menu_settings, R.id.menu_about};
        String[] screens = {"com.dranonor.muslim.settings.SettingsActivity", AboutActivity.class.getName()};
        for (int i = 0; i < items.length; i++) {
            // The menu is opened afresh on each pass, because clicking an item is expected to
            // close it, as checked below.
            main.findViewById(R.id.title_menu_icon).performClick();
            PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            // The premium entry must be visible whenever the menu opens.
            assertEquals(View.VISIBLE, menu.getContentView().findViewById(R.id.menu_premium).getVisibility());
            menu.getContentView().findViewById(items[i]).performClick();
            assertEquals(screens[i], shadowOf(main).getNextStartedActivity().getComponent().getClassName());
            assertTrue(!menu.isShowing());
        }
    }

    @Test
    public void longPressDragsATileToAnotherPlace() throws Exception {
        MainActivity main = startHome();
        DragGrid grid = main.findViewById(R.id.feature_grid);
        View panel = (View) grid.getParent();
        // Recorded so the test can check that dragging a tile does not move the panel holding the
        // grid.
        int panelTop = panel.getTop();
        View from = grid.getChildAt(0);
        View to = grid.getChildAt(2);
        long down = SystemClock.uptimeMillis();
        grid.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN,
                from.getLeft() + from.getWidth() / 2f, from.getTop() + from.getHeight() / 2f, 0));
        // Holding the DOWN for a second of looper time passes the long-press timeout, which starts
        // the tile drag.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(grid.dragging);
        float x = to.getLeft() + to.getWidth() / 2f;
        float y = to.getTop() + to.getHeight() / 2f;
        // A single move straight to the centre of the third tile.
        grid.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x, y, 0));
        // The tiles in between slide over as the screen draws; the move lands when they end.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        grid.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        // Dropping the first tile on the third slot shifts the two tiles in between back by one.
        assertEquals("Prayer times", tiles(main).items.get(0).name);
        assertEquals("Qibla", tiles(main).items.get(1).name);
        assertEquals("Quran", tiles(main).items.get(2).name);
        // The panel is still where it was, so the tile drag did not also move the panel.
        assertEquals(panelTop, panel.getTop());
    }

    @Test
    public void aCancelledDragTakesTheFloatingTileAwayAndShowsTheTile() throws Exception {
        MainActivity main = startHome();
        DragGrid grid = main.findViewById(R.id.feature_grid);
        // Window count before the drag; the floating tile is added as its own window.
        ShadowWindowManagerImpl windows = Shadow.extract(main.getWindowManager());
        int shown = windows.getViews().size();
        View from = grid.getChildAt(1);
        float x = from.getLeft() + from.getWidth() / 2f;
        float y = from.getTop() + from.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        grid.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // The long press added exactly one window.
        assertEquals(shown + 1, windows.getViews().size());
        // CANCEL instead of UP must end the drag and remove the floating window.
        grid.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_CANCEL, x, y, 0));
        ShadowLooper.idleMainLooper();
        assertFalse(grid.dragging);
        assertEquals(shown, windows.getViews().size());
        // The tile that was hidden while it floated is visible again.
        assertEquals(View.VISIBLE, grid.getChildAt(1).getVisibility());
    }

    @Test
    public void thePanelSlidesUpOverTheCard() throws Exception {
        MainActivity main = startHome();
        View panel = (View) main.findViewById(R.id.feature_grid).getParent();
        // Starts collapsed, with the panel below the card.
        assertTrue(panel.getTop() > 0);
        ViewGroup layout = (ViewGroup) panel.getParent();
        float x = layout.getWidth() / 2f;
        float y = panel.getTop() + 20;
        long t = SystemClock.uptimeMillis();
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 5; i++) {
            // Moves up by 18, 72, 162, 288 and 450 px from the starting point, growing with each
            // step.
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, x, y - i * i * 18, 0));
        }
        // The UP is sent 300 px above the start, 120 ms after the DOWN.
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x, y - 300, 0));
        // A second of looper time lets the settle finish, which must leave the panel's top at 0.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(0, panel.getTop());
    }
}
