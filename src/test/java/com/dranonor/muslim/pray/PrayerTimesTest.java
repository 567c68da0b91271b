package com.dranonor.muslim.pray;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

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
import java.util.Map;

/** The calculation's rules: methods, Asr, offsets, DST, high latitudes, format, status, Hijri. */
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
        PrayerTimes.getInstance(app).setLocation(at);
        Date date = PrayTestSupport.noon(at.getTimeZone().getID(), year, month, day);
        return PrayerTimes.formatTimes(PrayerTimes.forDate(app, date).getTimeMillis());
    }

    @Test
    public void methodsGiveTheirAnglesAndIshaInterval() {
        assertEquals(Arrays.asList("05:32", "06:51", "12:16", "15:20", "17:41", "18:56"), times(PrayTestSupport.mecca(), 2026, 12, 16));
        prefs.edit().putInt("prayer_times_calculation", 4).commit();
        // Makkah: Fajr at 18.5 degrees, Isha 90 minutes after Maghrib.
        assertEquals(Arrays.asList("05:29", "06:51", "12:16", "15:20", "17:41", "19:11"), times(PrayTestSupport.mecca(), 2026, 12, 16));
        prefs.edit().putInt("prayer_times_calculation", 2).commit();
        assertEquals(Arrays.asList("06:16", "08:00", "11:56", "13:36", "15:52", "17:36"),
                times(PrayTestSupport.place("London", 51.51, -0.13, "Europe/London"), 2026, 12, 16));
    }

    @Test
    public void hanafiAsrOffsetsDstAndTwelveHourFormatShiftTheTimes() {
        prefs.edit().putInt("prayer_times_asr_juristic", 1).commit();
        assertEquals("16:06", times(PrayTestSupport.mecca(), 2026, 12, 16).get(3));
        prefs.edit().putInt("prayer_times_asr_juristic", 0).putString("prayer_times_adjust_3", "5").commit();
        assertEquals(Arrays.asList("05:32", "06:51", "12:21", "15:20", "17:41", "18:56"), times(PrayTestSupport.mecca(), 2026, 12, 16));
        prefs.edit().putString("prayer_times_adjust_3", "0").putString("prayer_times_dst", "-1").commit();
        assertEquals(Arrays.asList("04:32", "05:51", "11:16", "14:20", "16:41", "17:56"), times(PrayTestSupport.mecca(), 2026, 12, 16));
        prefs.edit().putString("prayer_times_dst", "0").putInt("prayer_times_format", 1).commit();
        assertEquals("5:41 PM", times(PrayTestSupport.mecca(), 2026, 12, 16).get(4).toUpperCase());
    }

    @Test
    public void highLatitudeRulesBoundFajrAndIshaInSummer() {
        LocationBean london = PrayTestSupport.place("London", 51.51, -0.13, "Europe/London");
        // No rule chosen: the sun never reaches 18 degrees, so the middle of the night stands in.
        assertEquals(Arrays.asList("01:02", "04:43", "13:02", "17:25", "21:22", "01:02"), times(london, 2026, 6, 21));
        prefs.edit().putInt("prayer_times_higher_latitude_adjustment", 2).commit();
        assertEquals(Arrays.asList("03:40", "04:43", "13:02", "17:25", "21:22", "22:25"), times(london, 2026, 6, 21));
        prefs.edit().putInt("prayer_times_higher_latitude_adjustment", 3).commit();
        List<String> angle = times(london, 2026, 6, 21);
        assertEquals("02:31", angle.get(0));
        assertEquals("23:27", angle.get(5));
    }

    @Test
    public void noLocationGivesDatesButNoTimes() {
        assertFalse(PrayerTimes.hasData(app));
        PrayerTimes day = PrayerTimes.forDate(app, new Date());
        assertTrue(day.getTimeMillis().isEmpty());
        assertTrue(PrayerTimes.formatTimes(day.getTimeMillis()).isEmpty());
        assertFalse(day.getHijriDate().isEmpty());
    }

    @Test
    public void statusWindowsMeetAtTheirEdges() {
        long h = 3600000L, m = 60000L;
        List<Long> today = Arrays.asList(5 * h, 7 * h, 12 * h, 15 * h, 18 * h, 19 * h);
        List<Long> next = Arrays.asList(29 * h);
        List<Long> none = new ArrayList<Long>();
        assertEquals(0, PrayerTimes.getPrayStatus(today, next, 4 * h - 1));
        assertEquals(11, PrayerTimes.getPrayStatus(today, next, 4 * h + 1));
        assertEquals(1, PrayerTimes.getPrayStatus(today, next, 5 * h));
        assertEquals(1, PrayerTimes.getPrayStatus(today, next, 7 * h));
        assertEquals(2, PrayerTimes.getPrayStatus(today, next, 7 * h + 1));
        assertEquals(3, PrayerTimes.getPrayStatus(today, next, 15 * h));
        assertEquals(4, PrayerTimes.getPrayStatus(today, next, 18 * h - 15 * m));
        assertEquals(10, PrayerTimes.getPrayStatus(today, next, 18 * h - 15 * m + 1));
        assertEquals(5, PrayerTimes.getPrayStatus(today, next, 18 * h));
        assertEquals(5, PrayerTimes.getPrayStatus(today, next, 19 * h));
        assertEquals(6, PrayerTimes.getPrayStatus(today, next, 19 * h + 1));
        assertEquals(-1, PrayerTimes.getPrayStatus(today, next, 28 * h));
        assertEquals(-1, PrayerTimes.getPrayStatus(today, none, 19 * h + 1));
        assertEquals(-1, PrayerTimes.getPrayStatus(none, next, 12 * h));
    }

    @Test
    public void hijriDateFollowsTheDayOffsetAndEventsFallOnTheirDays() {
        PrayerTimes.getInstance(app).setLocation(PrayTestSupport.mecca());
        PrayerTimes day = PrayerTimes.forDate(app, PrayTestSupport.noon("Asia/Riyadh", 2026, 12, 16));
        assertEquals("6 Rajab 1448", day.getHijriDate());
        prefs.edit().putString("hijri_adjustment", "1").commit();
        assertEquals("7", day.getHijriDay());
        assertEquals(1, PrayerTimes.getDayOffset());

        List<Map<String, Date>> events = PrayerTimes.getInstance(app).getEvents(1448);
        assertEquals(10, events.size());
        // 27 Rajab 1448 is 21 days after 6 Rajab: noon of 2027-01-06 in Mecca, without the offset.
        Map<String, Date> isra = events.get(3);
        assertEquals(PrayTestSupport.noon("Asia/Riyadh", 2027, 1, 6), isra.get("Isra and Mi'raj"));
        for (int i = 1; i < events.size(); i++) {
            assertTrue(events.get(i).values().iterator().next().after(events.get(i - 1).values().iterator().next()));
        }
    }

    @Test
    public void prayerNamesFollowTheChosenLanguage() {
        prefs.edit().putString("prayer_names_language", "ar").commit();
        assertEquals("المغرب", PrayerTimes.getPrayName(app, 5));
        prefs.edit().putString("prayer_names_language", "generic").commit();
        assertEquals("Maghrib", PrayerTimes.getPrayName(app, 5));
    }
}
