/*
 * Robolectric tests of AboutActivity. They cover the version label, the intent each button starts,
 * the info dialog, the toast shown when no activity can open a link, and the StickyLayout header
 * under synthetic drags. A shadow of the package manager makes getPackageGids throw for a package
 * that is not installed. After each test, activity checking is turned back off.
 */
package com.dranonor.muslim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.ApplicationPackageManager;
import android.content.pm.PackageManager;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dranonor.muslim.view.StickyLayout;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowApplicationPackageManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = AboutActivityTest.DevicePackageGids.class)
public class AboutActivityTest {

    /** Robolectric answers gids for any name; a device throws for a package that is not installed. */
    @Implements(value = ApplicationPackageManager.class, isInAndroidSdk = false)
    public static class DevicePackageGids extends ShadowApplicationPackageManager {
        /**
         * getPackageInfo throws NameNotFoundException for an unknown package, and that exception
         * propagates to the caller; a known package gets an empty gid array.
         */
        @Implementation
        protected int[] getPackageGids(String packageName) throws PackageManager.NameNotFoundException {
            getPackageInfo(packageName, 0);
            return new int[0];
        }
    }

    @After
    public void startAnyActivity() {
        // With checking off, startActivity records any intent even when no activity resolves it,
        // which the click assertions rely on.
        shadowOf((Application) RuntimeEnvironment.getApplication()).checkActivities(false);
    }

    private Intent clickAndGetStarted(AboutActivity about, int buttonId) {
        about.findViewById(buttonId).performClick();
        // Null when the click started nothing, so a button that starts no activity fails at the
        // following getDataString call.
        return shadowOf(about).getNextStartedActivity();
    }

    @Test
    public void showsTheVersionAndEachButtonStartsItsIntent() {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        assertEquals("V1.0", ((TextView) about.findViewById(R.id.version_text)).getText().toString());

        // Each link button must start an intent whose data string is exactly the expected page
        // address.
        assertEquals("https://play.google.com/store/apps/details?id=com.dranonor.muslim",
                clickAndGetStarted(about, R.id.rate_button).getDataString());
        assertEquals("https://www.facebook.com/pages/ExamplePage/100000000000000",
                clickAndGetStarted(about, R.id.facebook_button).getDataString());
        assertEquals("https://plus.google.com/u/0/communities/100000000000000000000",
                clickAndGetStarted(about, R.id.google_plus_button).getDataString());

        // Feedback goes through a chooser; the mail intent inside carries the recipient as the
        // first EXTRA_EMAIL entry and the activity's own subject string.
        Intent chooser = clickAndGetStarted(about, R.id.feedback_button);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("feedback@example.com", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals(about.getString(R.string.feedback_subject), mail.getStringExtra(Intent.EXTRA_SUBJECT));

        about.findViewById(R.id.info_button).performClick();
        // The info button opens a dialog whose content includes the share grid.
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.share_grid));
    }

    @Test
    public void aLinkThatNoAppOpensShowsTheFailureToast() {
        // With checking on, a link that no activity resolves cannot start, and the test expects
        // the activity to show open_link_failed instead.
        shadowOf((Application) RuntimeEnvironment.getApplication()).checkActivities(true);
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        about.findViewById(R.id.facebook_button).performClick();
        assertEquals(about.getString(R.string.open_link_failed), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void headerShrinksToItsStickyRatioAndOpensAgain() {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        StickyLayout sticky = about.findViewById(R.id.sticky_layout);
        View header = sticky.getChildAt(0);
        int full = header.getHeight();
        // Drags 900 px up from y 300, which is far enough to reach the floor, so the header ends
        // at the sticky ratio the activity set, truncated as in minHeaderHeight.
        drag(sticky, 300, -600);
        assertEquals((int) (full * 0.6f), header.getLayoutParams().height);
        // A 600 px drag down opens the header again, and the clamp in setHeaderHeight stops it
        // exactly at its full height.
        drag(sticky, 100, 700);
        assertEquals(full, header.getLayoutParams().height);
    }

    /**
     * Sends a DOWN, four equal MOVE steps and an UP at the end point. From 300 to -600 each step
     * is 225 px, well past the touch slop.
     */
    private static void drag(ViewGroup view, float fromY, float toY) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, fromY, 0));
        for (int i = 1; i <= 4; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 50,
                    fromY + (toY - fromY) * i / 4, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 50, toY, 0));
    }
}
