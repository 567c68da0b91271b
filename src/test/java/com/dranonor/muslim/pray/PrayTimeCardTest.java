/*
 * Drives PrayTimeCard over the pray_time_card layout inflated into a bare Activity, after
 * PrayTestSupport.start has reset the app's singletons for that activity's application. Without a
 * location, refresh returns false and the card shows only today's Gregorian and Hijri dates. With
 * afternoonPlace set, the card counts down Dhuhr's period, and its two views launch PrayActivity
 * and the calendar action. The last test builds MainActivity instead, and checks that its
 * countdown is left alone while the activity is paused and written again within a second of
 * resume.
 */
package com.dranonor.muslim.pray;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.dranonor.muslim.MainActivity;
import com.dranonor.muslim.PrayTimeCard;
import com.dranonor.muslim.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.Date;
import java.util.concurrent.TimeUnit;

/** The home card in a plain host activity that inflates its layout, and on the home screen. */
@RunWith(RobolectricTestRunner.class)
public class PrayTimeCardTest {
    private Activity host;
    private PrayTimeCard card;

    @Before
    public void setUp() throws Exception {
        host = Robolectric.buildActivity(Activity.class).setup().get();
        // start must run before the card is built, so the card reads singletons tied to this
        // application and none left over from an earlier test.
        PrayTestSupport.start(host.getApplication());
        host.setContentView(R.layout.pray_time_card);
        // The card looks its views up under android.R.id.content, where setContentView placed the
        // layout.
        card = new PrayTimeCard(host, host.findViewById(android.R.id.content));
    }

    private String text(int id) {
        return ((TextView) host.findViewById(id)).getText().toString();
    }

    @Test
    public void withoutAPlaceTheCardShowsTheDatesAndAsksForOne() {
        assertFalse(card.refresh());
        assertEquals(host.getString(R.string.location_not_set), text(R.id.card_text_prays_locaion));
        // The expected dates come from forDate on the current Date, so they match whatever day the
        // test runs.
        PrayerTimes today = PrayerTimes.forDate(host, new Date());
        assertEquals(today.getGregorianDate(), text(R.id.card_text_date_greg));
        assertEquals(today.getHijriDate(), text(R.id.card_text_date_hijri));
    }

    @Test
    public void withAPlaceTheCardCountsDownTheCurrentPrayerAndOpensTheScreens() throws Exception {
        // afternoonPlace derives its longitude from the wall clock, so Dhuhr to Asr holds on any
        // run; at 08:00 UTC, for example, (14 - 8) * 15 + 540 = 630, 630 % 360 - 180 = 90, which
        // gives longitude 90 and zone GMT+06:00.
        PrayerTimes.getInstance(host).setLocation(PrayTestSupport.afternoonPlace());
        assertTrue(card.refresh());
        PrayTestSupport.idle(1);
        assertEquals("Equator", text(R.id.card_text_prays_locaion));
        // Between Dhuhr and Asr: the time left of Dhuhr's period.
        assertEquals(host.getString(R.string.next_pray_title), text(R.id.card_text_current_pray));
        assertEquals("Dhuhr", text(R.id.card_text_prays_status_large));
        // The remaining time must read as a minus sign, a single hour digit, then two-digit
        // minutes and seconds.
        assertTrue(text(R.id.card_text_prays_remain).matches("-\\d:\\d\\d:\\d\\d"));
        assertEquals(View.VISIBLE, host.findViewById(R.id.card_text_prays_status_msg).getVisibility());

        host.findViewById(R.id.view_pray_times).performClick();
        // getNextStartedActivity removes the intent it returns, so the next call sees only the
        // calendar click.
        assertEquals(PrayActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
        host.findViewById(R.id.view_calendar).performClick();
        Intent calendar = shadowOf(host).getNextStartedActivity();
        // The calendar is reached by action, and the intent is limited to the app's own package.
        assertEquals("com.dranonor.muslim.calendar.ACTION_ISLAMIC_CALENDAR_ACTIVITY", calendar.getAction());
        assertEquals(host.getPackageName(), calendar.getPackage());
    }

    @Test
    public void onTheHomeScreenTheCountdownStopsWhileItIsAwayAndGoesOnWhenItComesBack() throws Exception {
        PrayerTimes.getInstance(host).setLocation(PrayTestSupport.afternoonPlace());
        // setup then pause leaves MainActivity paused before the text is cleared.
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup().pause();
        TextView remain = home.get().findViewById(R.id.card_text_prays_remain);
        // The empty text works as a marker: any countdown tick during the three paused seconds
        // would fill it again.
        remain.setText("");
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertEquals("", remain.getText().toString());
        home.resume();
        // One second of looper time after resume is enough for a tick to write the countdown back.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(remain.getText().toString().matches("-\\d:\\d\\d:\\d\\d"));
    }
}
