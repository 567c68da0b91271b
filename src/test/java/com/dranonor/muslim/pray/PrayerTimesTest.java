/*
 * Checks PrayerTimes.forDate output, formatted by formatTimes, for fixed dates and places, setting
 * preferences between calls to show each rule's effect. getPrayStatus is tested directly on
 * hand-built lists of millisecond times. The times helper sets the location first, then asks for
 * local noon of the date, so the day is taken in the place's own zone. Each day has six times,
 * with Fajr first, Sunrise second, Dhuhr third, Asr fourth and Isha last.
 */
package com.dranonor.muslim.pray;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/** The calculation's rules: methods, Asr, DST, high latitudes and the status windows. */
@RunWith(RobolectricTestRunner.class)
public class PrayerTimesTest {
    private Application app;
    private SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
        PrayTestSupport.start(app);
    }

    private List<String> times(LocationBean at, int year, int month, int day) {
        // The location goes in first, because forDate computes for the place that is currently
        // set.
        PrayerTimes.getInstance(app).setLocation(at);
        // Asking for noon in the place's zone keeps the date from slipping to a neighbouring day.
        Date date = PrayTestSupport.noon(at.getTimeZone().getID(), year, month, day);
        return PrayerTimes.formatTimes(PrayerTimes.forDate(app, date).getTimeMillis());
    }

    @Test
    public void methodsGiveTheirAngles() {
        assertEquals(Arrays.asList("05:32", "06:51", "12:16", "15:20", "17:41", "18:56"), times(PrayTestSupport.mecca(), 2026, 12, 16));
        // Method 2 is stored only before the London call, so Mecca's first line uses the default
        // method.
        prefs.edit().putInt("prayer_times_calculation", 2).commit();
        assertEquals(Arrays.asList("06:16", "08:00", "11:56", "13:36", "15:52", "17:36"),
                times(PrayTestSupport.place("London", 51.51, -0.13, "Europe/London"), 2026, 12, 16));
    }

    @Test
    public void hanafiAsrAndDstShiftTheTimes() {
        // Juristic value 1 moves Mecca's Asr from 15:20 to 16:06.
        prefs.edit().putInt("prayer_times_asr_juristic", 1).commit();
        assertEquals("16:06", times(PrayTestSupport.mecca(), 2026, 12, 16).get(3));
        // DST "-1", stored as a string, shifts each time one hour earlier, for example Dhuhr from
        // 12:16 to 11:16.
        prefs.edit().putInt("prayer_times_asr_juristic", 0).putString("prayer_times_dst", "-1").commit();
        assertEquals(Arrays.asList("04:32", "05:51", "11:16", "14:20", "16:41", "17:56"), times(PrayTestSupport.mecca(), 2026, 12, 16));
    }

    @Test
    public void highLatitudeRulesBoundFajrAndIshaInSummer() {
        LocationBean london = PrayTestSupport.place("London", 51.51, -0.13, "Europe/London");
        // No rule chosen: the sun never reaches 18 degrees, so the middle of the night stands in.
        assertEquals(Arrays.asList("01:02", "04:43", "13:02", "17:25", "21:22", "01:02"), times(london, 2026, 6, 21));
        // Rule 2 sets Fajr to 03:40 and Isha to 22:25, while the four times in between stay as
        // they were.
        prefs.edit().putInt("prayer_times_higher_latitude_adjustment", 2).commit();
        assertEquals(Arrays.asList("03:40", "04:43", "13:02", "17:25", "21:22", "22:25"), times(london, 2026, 6, 21));
        // Rule 3 gives yet other bounds, 02:31 for Fajr and 23:27 for Isha.
        prefs.edit().putInt("prayer_times_higher_latitude_adjustment", 3).commit();
        List<String> angle = times(london, 2026, 6, 21);
        assertEquals("02:31", angle.get(0));
        assertEquals("23:27", angle.get(5));
    }

    @Test
    public void statusWindowsMeetAtTheirEdges() {
        // Times are plain milliseconds from the day's start: Fajr at 5 h and Isha at 19 h.
        long h = 3600000L, m = 60000L;
        List<Long> today = Arrays.asList(5 * h, 7 * h, 12 * h, 15 * h, 18 * h, 19 * h);
        // The next day's list needs only its Fajr, at 29 h, which is 05:00 the next day.
        List<Long> next = Arrays.asList(29 * h);
        List<Long> none = new ArrayList<Long>();
        // Just before 4 h the status is 0, and just after it is 11, within the hour before Fajr.
        assertEquals(0, PrayerTimes.getPrayStatus(today, next, 4 * h - 1));
        assertEquals(11, PrayerTimes.getPrayStatus(today, next, 4 * h + 1));
        assertEquals(1, PrayerTimes.getPrayStatus(today, next, 5 * h));
        // Edges belong to the earlier window: at exactly 7 h the status is still 1, and one
        // millisecond later it is 2.
        assertEquals(1, PrayerTimes.getPrayStatus(today, next, 7 * h));
        assertEquals(2, PrayerTimes.getPrayStatus(today, next, 7 * h + 1));
        assertEquals(3, PrayerTimes.getPrayStatus(today, next, 15 * h));
        assertEquals(4, PrayerTimes.getPrayStatus(today, next, 18 * h - 15 * m));
        // Within the last 15 minutes before 18 h the status is 10 rather than 4.
        assertEquals(10, PrayerTimes.getPrayStatus(today, next, 18 * h - 15 * m + 1));
        assertEquals(5, PrayerTimes.getPrayStatus(today, next, 18 * h));
        assertEquals(5, PrayerTimes.getPrayStatus(today, next, 19 * h));
        assertEquals(6, PrayerTimes.getPrayStatus(today, next, 19 * h + 1));
        // At 28 h, one hour before the next Fajr, the status is -1, and an empty list on either
        // side gives -1 as well.
        assertEquals(-1, PrayerTimes.getPrayStatus(today, next, 28 * h));
        assertEquals(-1, PrayerTimes.getPrayStatus(today, none, 19 * h + 1));
        assertEquals(-1, PrayerTimes.getPrayStatus(none, next, 12 * h));
    }
}
