package com.dranonor.muslim.pray;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.media.MediaPlayer;
import android.os.Environment;

import com.dranonor.muslim.mediaplay.MediaPlayService;
import com.dranonor.muslim.mediaplay.MediaPlayerManager;
import com.dranonor.muslim.mediaplay.PrayerMediaManager;
import com.dranonor.muslim.notification.NotificationHelper;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/** Shared set-up of the prayer tests: places, dates, the process singletons and the media service. */
public final class PrayTestSupport {
    /** The last MediaPlayer the app created. */
    public static MediaPlayer player;

    private PrayTestSupport() {
    }

    public static LocationBean place(String name, double lat, double lng, String zone) {
        LocationBean bean = new LocationBean();
        bean.setAdminArea(name);
        bean.setCountryName("Country");
        bean.setLatitude(lat);
        bean.setLongitude(lng);
        bean.setTimeZone(TimeZone.getTimeZone(zone));
        return bean;
    }

    public static LocationBean mecca() {
        return place("Makkah", 21.42, 39.83, "Asia/Riyadh");
    }

    /**
     * A place on the equator where it is now about 14:00 by the sun, so between Dhuhr and Asr,
     * in a fixed zone near its solar time.
     */
    public static LocationBean afternoonPlace() {
        double utcHours = (System.currentTimeMillis() % 86400000L) / 3600000.0;
        double lng = ((14 - utcHours) * 15 + 540) % 360 - 180;
        return place("Equator", 0, lng, String.format("GMT%+03d:00", Math.round(lng / 15)));
    }

    public static Date noon(String zone, int year, int month, int day) {
        Calendar cal = Calendar.getInstance(TimeZone.getTimeZone(zone));
        cal.clear();
        cal.set(year, month - 1, day, 12, 0);
        return cal.getTime();
    }

    /**
     * The app's singletons live as long as the test process: each test starts them again on its
     * own application, with external storage mounted. The bound media service hands back its own binder, and every source plays
     * for 1.5 s.
     */
    public static void start(Application app) throws Exception {
        for (Class<?> type : new Class<?>[]{PrayerTimes.class, PrayerMediaManager.class, MediaPlayerManager.class,
                NotificationHelper.class, AdhanManager.class}) {
            for (Field field : type.getDeclaredFields()) {
                if (java.lang.reflect.Modifier.isStatic(field.getModifiers())
                        && (field.getType() == type || field.getType() == LocationBean.class)) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        }
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1500, 0));
        ShadowMediaPlayer.setCreateListener((created, shadow) -> player = created);
        DataSource.setFileDescriptorTransform((fd, offset) -> "raw resource at " + offset);
        MediaPlayService service = Robolectric.buildService(MediaPlayService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MediaPlayService.class), service.onBind(null));
    }

    /** Runs the main looper until background work has had the time to post its results. */
    public static void idle(int rounds) throws InterruptedException {
        for (int i = 0; i < rounds; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
    }
}
