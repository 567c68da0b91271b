package com.dranonor.muslim;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.dranonor.muslim.pray.PrayerTimes;
import com.dranonor.muslim.qibla.LocationFinder;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.concurrent.Callable;

/** What the location tests share: a started app with its data, and a device fix. */
public final class LocationTests {
    private LocationTests() {
    }

    /**
     * Waits for this test's geography.db and clears the singletons an earlier test's app left,
     * so that they bind to this one; the location permission is granted unless asked otherwise.
     */
    public static void startApp(boolean grantLocation) throws Exception {
        File db = new File(RuntimeEnvironment.getApplication().getFilesDir(), "geography.db");
        while (!MuslimApp.isDataReady() || !db.exists()) {
            Thread.sleep(20);
        }
        ReflectionHelpers.setStaticField(LocationFinder.class, "instance", null);
        ReflectionHelpers.setStaticField(PrayerTimes.class, "instance", null);
        ReflectionHelpers.setStaticField(PrayerTimes.class, "location", null);
        if (grantLocation) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        }
    }

    /** Gives the device a recent GPS fix at the point. */
    public static void deviceFixAt(double latitude, double longitude) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        fix.setAccuracy(10);
        fix.setTime(System.currentTimeMillis());
        locationManager().setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
    }

    public static ShadowLocationManager locationManager() {
        return shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE));
    }

    /** Runs the main looper until the condition holds, while worker threads post to it. */
    public static void until(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 500 && !condition.call(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.call());
    }
}
