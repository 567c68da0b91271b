/*
 * Robolectric tests of the prayer-times screen. With no place saved, it asks for one. With
 * PrayTestSupport.afternoonPlace saved, it shows six names with times matching PrayerTimes.forDate
 * for now, and enlarges the current period's row with its progress bar and countdown. Tapping the
 * lock control switches to tomorrow, and tapping a row opens the alarm screen. A last test pauses
 * the activity to show the countdown stops updating, then resumes it to show the countdown starts
 * again.
 */
package com.dranonor.muslim.pray;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.dranonor.muslim.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** The prayer screen: names, times, the current period, the next day and a row's alarm screen. */
@RunWith(RobolectricTestRunner.class)
public class PrayActivityTest {
    /**
     * NAMES and TIMES list the six rows' views in the same order as the expected names, Fajr
     * through Isha.
     */
    private static final int[] NAMES = {R.id.prayertime_name1, R.id.prayertime_name2, R.id.prayertime_name3,
            R.id.prayertime_name4, R.id.prayertime_name5, R.id.prayertime_name6};
    private static final int[] TIMES = {R.id.prayertime_time1, R.id.prayertime_time2, R.id.prayertime_time3,
            R.id.prayertime_time4, R.id.prayertime_time5, R.id.prayertime_time6};

    private PrayActivity screen;

    @Before
    public void setUp() throws Exception {
        PrayTestSupport.start(RuntimeEnvironment.getApplication());
    }

    private String text(int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void opensWithoutAPlaceAndAsksForOne() {
        screen = Robolectric.buildActivity(PrayActivity.class).setup().get();
        assertEquals(screen.getString(R.string.prayer_times_location_select), text(R.id.prayertime_locationpoint));
        assertEquals(screen.getString(R.string.prayer_times_date_today), text(R.id.prayertime_date_weekday));
    }

    @Test
    public void showsTheDayAndHighlightsTheCurrentPeriod() throws Exception {
        // The place is saved before the screen is built, so it opens with times instead of the
        // place prompt.
        PrayerTimes.getInstance(RuntimeEnvironment.getApplication()).setLocation(PrayTestSupport.afternoonPlace());
        screen = Robolectric.buildActivity(PrayActivity.class).setup().get();
        PrayTestSupport.idle(1);
        assertEquals("Equator,Country", text(R.id.prayertime_locationpoint));
        // Expected times come from the same PrayerTimes calculation and formatting for the current
        // moment, so the test checks what the screen shows against them.
        List<String> times = PrayerTimes.formatTimes(PrayerTimes.forDate(screen, new Date()).getTimeMillis());
        String[] names = {"Fajr", "Sunrise", "Dhuhr", "Asr", "Maghrib", "Isha"};
        for (int i = 0; i < 6; i++) {
            assertEquals(names[i], text(NAMES[i]));
            assertEquals(times.get(i), text(TIMES[i]));
        }
        // Between Dhuhr and Asr, row 3 is enlarged with its bar and countdown.
        assertEquals((int) screen.getResources().getDimension(R.dimen.prayer_times_height_selected),
                screen.findViewById(R.id.prayertime_row3).getLayoutParams().height);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.prayertime_progress3).getVisibility());
        // The countdown is a minus sign then h:mm:ss with a one-digit hour, for example -1:05:30.
        assertEquals(true, text(R.id.prayertime_countdown3).matches("-\\d:\\d\\d:\\d\\d"));

        // Tapping prayertime_lock moves the screen to tomorrow, where no period is current, so the
        // progress bar is hidden.
        screen.findViewById(R.id.prayertime_lock).performClick();
        assertEquals(screen.getString(R.string.prayer_times_date_tomorrow), text(R.id.prayertime_date_weekday));
        assertEquals(View.GONE, screen.findViewById(R.id.prayertime_progress3).getVisibility());

        screen.findViewById(R.id.prayertime_row4).performClick();
        Intent alarm = shadowOf(screen).getNextStartedActivity();
        assertEquals(PrayTimesAlarmActivity.class.getName(), alarm.getComponent().getClassName());
        // Tapping row 4 passes 4 as prayer_times_name, so rows are numbered from 1.
        assertEquals(4, alarm.getIntExtra("prayer_times_name", 0));
    }

    @Test
    public void theCountdownStopsWhileTheScreenIsAwayAndGoesOnWhenItComesBack() throws Exception {
        PrayerTimes.getInstance(RuntimeEnvironment.getApplication()).setLocation(PrayTestSupport.afternoonPlace());
        ActivityController<PrayActivity> controller = Robolectric.buildActivity(PrayActivity.class).setup();
        // The countdown is cleared while paused, and three seconds of looper time must leave it
        // empty, which shows no tick updates it while paused.
        screen = controller.pause().get();
        ((TextView) screen.findViewById(R.id.prayertime_countdown3)).setText("");
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertEquals("", text(R.id.prayertime_countdown3));
        controller.resume();
        // After resume, one second of looper time is enough for a tick to write the countdown
        // again.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(text(R.id.prayertime_countdown3).matches("-\\d:\\d\\d:\\d\\d"));
    }
}
