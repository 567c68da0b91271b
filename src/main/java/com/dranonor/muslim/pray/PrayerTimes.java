package com.dranonor.muslim.pray;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;

import com.dranonor.muslim.R;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.chrono.IslamicChronology;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * Prayer times for the saved location. The class is both the app-wide engine (getInstance: the
 * saved location, the settings and the prayer alarms) and a model of one day (forDate and
 * forNextDay/forPreviousDay, which count from the day last given to forDate or setDate).
 *
 * Time lists hold six instants, index 0..5 = Fajr, Sunrise, Dhuhr, Asr, Maghrib, Isha; prayer ids
 * 1..6 name the same prayers. The astronomy follows the public formulas of the sun's position
 * (declination and equation of time) and the hour angle of a given solar depression.
 */
public final class PrayerTimes {
    private static final long MINUTE = 60 * 1000L;
    private static final long HOUR = 60 * MINUTE;

    /** Fajr angle, Isha angle (or minutes after Maghrib when ISHA_MINUTES), Maghrib angle (0 = sunset). */
    private static final double[][] METHODS = {
            {16, 14, 4},      // 0 Jafari
            {18, 18, 0},      // 1 Karachi
            {15, 15, 0},      // 2 ISNA
            {18, 17, 0},      // 3 Muslim World League
            {18.5, 90, 0},    // 4 Makkah (Umm al-Qura): Isha 90 minutes after Maghrib
            {19.5, 17.5, 0},  // 5 Egypt
            {17.7, 14, 4.5},  // 6 Tehran
            {18, 17, 0},      // 7 Custom
    };
    private static final int ISHA_MINUTES = 4;

    private static final int[][] NAMES = {
            {R.string.prayer_name_generic_1, R.string.prayer_name_generic_2, R.string.prayer_name_generic_3,
                    R.string.prayer_name_generic_4, R.string.prayer_name_generic_5, R.string.prayer_name_generic_6},
            {R.string.prayer_name_ar_1, R.string.prayer_name_ar_2, R.string.prayer_name_ar_3,
                    R.string.prayer_name_ar_4, R.string.prayer_name_ar_5, R.string.prayer_name_ar_6},
            {R.string.prayer_name_zh_1, R.string.prayer_name_zh_2, R.string.prayer_name_zh_3,
                    R.string.prayer_name_zh_4, R.string.prayer_name_zh_5, R.string.prayer_name_zh_6},
            {R.string.prayer_name_fr_1, R.string.prayer_name_fr_2, R.string.prayer_name_fr_3,
                    R.string.prayer_name_fr_4, R.string.prayer_name_fr_5, R.string.prayer_name_fr_6},
            {R.string.prayer_name_id_1, R.string.prayer_name_id_2, R.string.prayer_name_id_3,
                    R.string.prayer_name_id_4, R.string.prayer_name_id_5, R.string.prayer_name_id_6},
            {R.string.prayer_name_ru_1, R.string.prayer_name_ru_2, R.string.prayer_name_ru_3,
                    R.string.prayer_name_ru_4, R.string.prayer_name_ru_5, R.string.prayer_name_ru_6},
    };
    private static final String[] LANGUAGES = {"generic", "ar", "zh", "fr", "id", "ru"};

    /** Hijri month, day and name of each event, in the order of the year. */
    private static final int[][] EVENTS = {
            {1, 1, R.string.event_islamic_new_year}, {1, 10, R.string.event_ashura},
            {3, 12, R.string.event_mawlid}, {7, 27, R.string.event_isra_miraj},
            {8, 15, R.string.event_mid_shaban}, {9, 1, R.string.event_ramadan},
            {9, 27, R.string.event_laylat_al_qadr}, {10, 1, R.string.event_eid_al_fitr},
            {12, 9, R.string.event_arafah}, {12, 10, R.string.event_eid_al_adha},
    };

    private static PrayerTimes instance;
    private static Context appContext;
    private static LocationBean location;
    /** The day forNextDay and forPreviousDay count from. */
    private static Date anchorDate = new Date();

    private Date date;

    private PrayerTimes(Date date) {
        this.date = date;
    }

    /**
     * The engine. The first call loads the saved location and arms the prayer alarms.
     */
    public static synchronized PrayerTimes getInstance(Context context) {
        if (instance == null) {
            appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
            instance = new PrayerTimes(new Date());
            location = loadLocation();
            instance.rescheduleAlarms();
        }
        return instance;
    }

    public static PrayerTimes forDate(Context context, Date date) {
        getInstance(context);
        anchorDate = date;
        return new PrayerTimes(date);
    }

    public static PrayerTimes forNextDay(Context context) {
        getInstance(context);
        return new PrayerTimes(addDays(anchorDate, 1));
    }

    public static PrayerTimes forPreviousDay(Context context) {
        getInstance(context);
        return new PrayerTimes(addDays(anchorDate, -1));
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
        anchorDate = date;
    }

    private static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(appContext);
    }

    // ---------------------------------------------------------------------------------------
    // Location
    // ---------------------------------------------------------------------------------------

    /** A location is saved, so times can be computed. */
    public static boolean hasData(Context context) {
        getInstance(context);
        return location != null;
    }

    /** The saved location, or null when none is saved. */
    public static LocationBean getLocation() {
        return location;
    }

    public static DateTimeZone getTimeZone() {
        return DateTimeZone.forTimeZone(zone());
    }

    private static TimeZone zone() {
        return location != null && location.getTimeZone() != null ? location.getTimeZone() : TimeZone.getDefault();
    }

    /** Saves the location, with the place and country names the screens show, and re-arms the alarms. */
    public void setLocation(LocationBean bean) {
        String place = bean.getAdminArea() != null && bean.getAdminArea().length() > 0 ? bean.getAdminArea() : bean.getCityName();
        prefs().edit()
                .putString("location_placename", place)
                .putString("location_countryname", bean.getCountryName())
                .putString("prayer_location_latitude", String.valueOf(bean.getLatitude()))
                .putString("prayer_location_longitude", String.valueOf(bean.getLongitude()))
                .putString("prayer_location_city", bean.getCityName())
                .putString("prayer_location_admin_area", bean.getAdminArea())
                .putString("prayer_location_sub_locality", bean.getSubLocality())
                .putString("prayer_location_country_code", bean.getCountryCode())
                .putString("prayer_location_time_zone", zoneOf(bean).getID())
                .commit();
        location = loadLocation();
        rescheduleAlarms();
    }

    private static TimeZone zoneOf(LocationBean bean) {
        return bean.getTimeZone() != null ? bean.getTimeZone() : TimeZone.getDefault();
    }

    private static LocationBean loadLocation() {
        SharedPreferences p = prefs();
        if (!p.contains("prayer_location_latitude")) {
            return null;
        }
        LocationBean bean = new LocationBean();
        bean.setLatitude(Double.parseDouble(p.getString("prayer_location_latitude", "0")));
        bean.setLongitude(Double.parseDouble(p.getString("prayer_location_longitude", "0")));
        bean.setCityName(p.getString("prayer_location_city", null));
        bean.setAdminArea(p.getString("prayer_location_admin_area", null));
        bean.setSubLocality(p.getString("prayer_location_sub_locality", null));
        bean.setCountryName(p.getString("location_countryname", null));
        bean.setCountryCode(p.getString("prayer_location_country_code", null));
        bean.setTimeZone(TimeZone.getTimeZone(p.getString("prayer_location_time_zone", TimeZone.getDefault().getID())));
        return bean;
    }

    // ---------------------------------------------------------------------------------------
    // Alarms
    // ---------------------------------------------------------------------------------------

    /** Recomputes today's times and re-arms the alarms. */
    public void refresh() {
        rescheduleAlarms();
    }

    /** Called after a setting changed: the times are recomputed from the settings and re-armed. */
    public void update() {
        rescheduleAlarms();
    }

    /** Cancels every prayer alarm, then arms them again from the saved settings. */
    public void reset() {
        AlarmManager am = (AlarmManager) appContext.getSystemService(Context.ALARM_SERVICE);
        for (int id = 1; id <= 6; id++) {
            am.cancel(alarmIntent(id));
        }
        rescheduleAlarms();
    }

    /**
     * Arms one exact alarm per prayer id 1..6 at its next time after now: later today, else
     * tomorrow. Without a location every alarm is cancelled.
     */
    public void rescheduleAlarms() {
        AlarmManager am = (AlarmManager) appContext.getSystemService(Context.ALARM_SERVICE);
        long now = System.currentTimeMillis();
        Date today = new Date(now);
        ArrayList<Long> times = new PrayerTimes(today).getTimeMillis();
        ArrayList<Long> next = new PrayerTimes(addDays(today, 1)).getTimeMillis();
        for (int id = 1; id <= 6; id++) {
            PendingIntent operation = alarmIntent(id);
            if (times.size() == 0 || next.size() == 0) {
                am.cancel(operation);
                continue;
            }
            long when = times.get(id - 1) > now ? times.get(id - 1) : next.get(id - 1);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                am.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, when, operation);
            } else {
                am.setExact(AlarmManager.RTC_WAKEUP, when, operation);
            }
        }
    }

    private static PendingIntent alarmIntent(int id) {
        Intent intent = new Intent(PrayerTimeNotificationReceiver.ACTION_PRAYER_TIMES_ALARM)
                .setClass(appContext, PrayerTimeNotificationReceiver.class)
                .putExtra("prayer_times", id);
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flags |= PendingIntent.FLAG_IMMUTABLE;
        }
        return PendingIntent.getBroadcast(appContext, id, intent, flags);
    }

    // ---------------------------------------------------------------------------------------
    // Times
    // ---------------------------------------------------------------------------------------

    /**
     * The six instants of this model's day (the day of its date in the location's zone), with the
     * method, Asr rule, high-latitude rule, DST hours and per-prayer minute offsets of the
     * settings. A new list each call; empty without a location or when the sun never rises.
     */
    public ArrayList<Long> getTimeMillis() {
        ArrayList<Long> list = new ArrayList<Long>();
        if (location == null) {
            return list;
        }
        SharedPreferences p = prefs();
        int method = p.getInt("prayer_times_calculation", 3);
        if (method < 0 || method >= METHODS.length) {
            method = 3;
        }
        Calendar local = Calendar.getInstance(zone());
        local.setTime(date);
        double[] hours = computeHours(local.get(Calendar.YEAR), local.get(Calendar.MONTH) + 1,
                local.get(Calendar.DAY_OF_MONTH), location.getLatitude(), location.getLongitude(),
                METHODS[method], method == ISHA_MINUTES, p.getInt("prayer_times_asr_juristic", 0) + 1,
                p.getInt("prayer_times_higher_latitude_adjustment", 0));
        Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        utc.clear();
        utc.set(local.get(Calendar.YEAR), local.get(Calendar.MONTH), local.get(Calendar.DAY_OF_MONTH));
        long midnight = utc.getTimeInMillis();
        long dst = Integer.parseInt(p.getString("prayer_times_dst", "0")) * HOUR;
        for (int i = 0; i < 6; i++) {
            if (Double.isNaN(hours[i])) {
                return new ArrayList<Long>();
            }
            long offset = Integer.parseInt(p.getString("prayer_times_adjust_" + (i + 1), "0")) * MINUTE;
            list.add(midnight + Math.round(hours[i] * 60) * MINUTE + dst + offset);
        }
        return list;
    }

    /**
     * Hours after UTC midnight of the given date of Fajr, Sunrise, Dhuhr, Asr, Maghrib and Isha.
     * asrFactor is the shadow length (1 standard, 2 Hanafi); highLat 0 none, 1 middle of the
     * night, 2 one-seventh, 3 angle-based.
     */
    static double[] computeHours(int year, int month, int day, double lat, double lng, double[] method,
                                 boolean ishaMinutes, int asrFactor, int highLat) {
        double jDate = julian(year, month, day) - lng / (15 * 24);
        // Each time in local solar hours, from the sun's position at a fixed guess of its hour.
        double fajr = sunAngleTime(jDate, lat, method[0], 5 / 24.0, true);
        double sunrise = sunAngleTime(jDate, lat, 0.833, 6 / 24.0, true);
        double dhuhr = midDay(jDate, 12 / 24.0);
        double asr = asrTime(jDate, lat, asrFactor, 13 / 24.0);
        double sunset = sunAngleTime(jDate, lat, 0.833, 18 / 24.0, false);
        double maghrib = method[2] > 0 ? sunAngleTime(jDate, lat, method[2], 18 / 24.0, false) : sunset;
        double isha = ishaMinutes ? 0 : sunAngleTime(jDate, lat, method[1], 18 / 24.0, false);

        double[] t = {fajr, sunrise, dhuhr, asr, maghrib, isha};
        for (int i = 0; i < t.length; i++) {
            t[i] -= lng / 15;
        }
        sunset -= lng / 15;
        double night = fixHour(t[1] - sunset);
        // With no rule chosen, a time the sun never reaches (summer at high latitudes) is still
        // given a value, by the middle-of-the-night rule.
        t[0] = adjustHighLatitude(t[0], t[1], method[0], night, true, highLat);
        if (!ishaMinutes) {
            t[5] = adjustHighLatitude(t[5], sunset, method[1], night, false, highLat);
        }
        if (method[2] > 0) {
            t[4] = adjustHighLatitude(t[4], sunset, method[2], night, false, highLat);
        }
        if (ishaMinutes) {
            t[5] = t[4] + method[1] / 60;
        }
        return t;
    }

    private static double adjustHighLatitude(double time, double base, double angle, double night, boolean before, int rule) {
        if (rule == 0 && !Double.isNaN(time)) {
            return time;
        }
        double portion = rule == 3 ? angle / 60 : rule == 2 ? 1 / 7.0 : 0.5;
        portion *= night;
        double diff = before ? fixHour(base - time) : fixHour(time - base);
        if (Double.isNaN(time) || diff > portion) {
            time = base + (before ? -portion : portion);
        }
        return time;
    }

    private static double julian(int year, int month, int day) {
        if (month <= 2) {
            year -= 1;
            month += 12;
        }
        double a = Math.floor(year / 100.0);
        double b = 2 - a + Math.floor(a / 4);
        return Math.floor(365.25 * (year + 4716)) + Math.floor(30.6001 * (month + 1)) + day + b - 1524.5;
    }

    /** {declination in degrees, equation of time in hours} at Julian date jd. */
    private static double[] sunPosition(double jd) {
        double d = jd - 2451545.0;
        double g = fixAngle(357.529 + 0.98560028 * d);
        double q = fixAngle(280.459 + 0.98564736 * d);
        double l = fixAngle(q + 1.915 * dsin(g) + 0.020 * dsin(2 * g));
        double e = 23.439 - 0.00000036 * d;
        double ra = Math.toDegrees(Math.atan2(dcos(e) * dsin(l), dcos(l))) / 15;
        double eqt = q / 15 - fixHour(ra);
        double decl = Math.toDegrees(Math.asin(dsin(e) * dsin(l)));
        return new double[]{decl, eqt};
    }

    private static double midDay(double jDate, double dayPortion) {
        return fixHour(12 - sunPosition(jDate + dayPortion)[1]);
    }

    /** The time the sun is angle degrees below the horizon, before (ccw) or after noon. */
    private static double sunAngleTime(double jDate, double lat, double angle, double dayPortion, boolean ccw) {
        double decl = sunPosition(jDate + dayPortion)[0];
        double noon = midDay(jDate, dayPortion);
        double t = Math.toDegrees(Math.acos((-dsin(angle) - dsin(decl) * dsin(lat)) / (dcos(decl) * dcos(lat)))) / 15;
        return noon + (ccw ? -t : t);
    }

    /** Asr: the time an object's shadow is factor times its length plus its noon shadow. */
    private static double asrTime(double jDate, double lat, int factor, double dayPortion) {
        double decl = sunPosition(jDate + dayPortion)[0];
        double angle = -Math.toDegrees(Math.atan(1 / (factor + Math.tan(Math.toRadians(Math.abs(lat - decl))))));
        return sunAngleTime(jDate, lat, angle, dayPortion, false);
    }

    private static double dsin(double d) {
        return Math.sin(Math.toRadians(d));
    }

    private static double dcos(double d) {
        return Math.cos(Math.toRadians(d));
    }

    private static double fixAngle(double a) {
        a = a - 360 * Math.floor(a / 360);
        return a < 0 ? a + 360 : a;
    }

    private static double fixHour(double h) {
        h = h - 24 * Math.floor(h / 24);
        return h < 0 ? h + 24 : h;
    }

    /** "HH:mm" or, when prayer_times_format is 1, "h:mm a", in the location's zone. A new list each call. */
    public static ArrayList<String> formatTimes(List<Long> times) {
        ArrayList<String> labels = new ArrayList<String>();
        if (times == null) {
            return labels;
        }
        SimpleDateFormat format = new SimpleDateFormat(prefs().getInt("prayer_times_format", 0) == 1 ? "h:mm a" : "HH:mm");
        format.setTimeZone(zone());
        for (Long time : times) {
            labels.add(format.format(new Date(time)));
        }
        return labels;
    }

    /**
     * The state the home card and the prayer screen tick on: 0 before the hour ahead of Fajr, 11
     * that hour, 1..5 from one time to the next (4 ends 15 minutes before Maghrib, which are 10),
     * 6 after Isha until the hour ahead of the next day's Fajr, -1 otherwise.
     */
    public static int getPrayStatus(List<Long> today, List<Long> nextDay, long now) {
        if (today == null || today.size() < 6) {
            return -1;
        }
        long fajr = today.get(0);
        long maghribSoon = today.get(4) - 15 * MINUTE;
        if (now < fajr - HOUR) {
            return 0;
        } else if (now > fajr - HOUR && now < fajr) {
            return 11;
        } else if (now >= fajr && now <= today.get(1)) {
            return 1;
        } else if (now > today.get(1) && now <= today.get(2)) {
            return 2;
        } else if (now > today.get(2) && now <= today.get(3)) {
            return 3;
        } else if (now > today.get(3) && now <= maghribSoon) {
            return 4;
        } else if (now > maghribSoon && now < today.get(4)) {
            return 10;
        } else if (now >= today.get(4) && now <= today.get(5)) {
            return 5;
        } else if (nextDay != null && nextDay.size() > 0 && now > today.get(5) && now < nextDay.get(0) - HOUR) {
            return 6;
        }
        return -1;
    }

    // ---------------------------------------------------------------------------------------
    // Names and dates
    // ---------------------------------------------------------------------------------------

    /**
     * The string of prayer id 1..6 in the language of prayer_names_language; while none is saved,
     * the device locale's (zh, ar, fr, ru, or country ID for Indonesian) as the settings show it.
     */
    public static int getPrayerNameRes(Context context, int prayer) {
        SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(context);
        String lang = p.getString("prayer_names_language", null);
        if (lang == null) {
            Locale locale = context.getResources().getConfiguration().locale;
            lang = "id".equalsIgnoreCase(locale.getCountry()) && !"ru".equalsIgnoreCase(locale.getLanguage())
                    ? "id" : locale.getLanguage();
        }
        int set = 0;
        for (int i = 0; i < LANGUAGES.length; i++) {
            if (LANGUAGES[i].equalsIgnoreCase(lang)) {
                set = i;
            }
        }
        return NAMES[set][prayer - 1];
    }

    public static String getPrayName(Context context, int prayer) {
        return context.getString(getPrayerNameRes(context, prayer));
    }

    /** The Hijri day offset of the settings, -2..2. */
    public static int getDayOffset() {
        return Integer.parseInt(prefs().getString("hijri_adjustment", "0"));
    }

    public String getGregorianDate() {
        DateFormat format = DateFormat.getDateInstance(DateFormat.LONG);
        format.setTimeZone(zone());
        return format.format(date);
    }

    private DateTime hijri() {
        return new DateTime(date, IslamicChronology.getInstance(getTimeZone())).plusDays(getDayOffset());
    }

    public String getHijriDate() {
        return getHijriDay() + " " + getHijriMonth() + " " + getHijriYear();
    }

    public String getHijriDay() {
        return String.valueOf(hijri().getDayOfMonth());
    }

    public String getHijriMonth() {
        return appContext.getResources().getStringArray(R.array.hijri_months)[hijri().getMonthOfYear() - 1];
    }

    public String getHijriYear() {
        return String.valueOf(hijri().getYear());
    }

    /**
     * The events of a Hijri year, one {name: noon of its day} map each, in date order. Each day is
     * the Gregorian day on which the event's Hijri day falls under the day offset (the tabular day
     * less the offset), so that adding the offset back shows the event on its own Hijri day. A new
     * list each call.
     */
    public List<Map<String, Date>> getEvents(int hijriYear) {
        List<Map<String, Date>> events = new ArrayList<Map<String, Date>>();
        IslamicChronology chronology = IslamicChronology.getInstance(getTimeZone());
        for (int[] event : EVENTS) {
            Date day = new DateTime(hijriYear, event[0], event[1], 12, 0, chronology)
                    .minusDays(getDayOffset()).toDate();
            events.add(Collections.singletonMap(appContext.getString(event[2]), day));
        }
        return events;
    }

    private static Date addDays(Date from, int days) {
        Calendar cal = Calendar.getInstance(zone());
        cal.setTime(from);
        cal.add(Calendar.DAY_OF_YEAR, days);
        return cal.getTime();
    }
}
