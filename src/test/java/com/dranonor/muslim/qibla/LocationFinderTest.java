/*
 * Tests the location finder under Robolectric, with a Geocoder shadow whose reply each test sets
 * through a static field. A recording callback turns each callback into a string in an ordered
 * list, and the tests compare that list's text after a search. One test checks that a device fix
 * is reported, then that buildLocationBean names it from the geocoder's first address. When the
 * geocoder throws, the same call falls back to a built-in place. The other test checks that a
 * recent fix saved in the default preferences is reported without a new search.
 */
package com.dranonor.muslim.qibla;

import static org.junit.Assert.assertEquals;

import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.preference.PreferenceManager;

import com.dranonor.muslim.LocationTests;
import com.dranonor.muslim.pray.LocationBean;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * Registering the shadow here swaps Geocoder.getFromLocation for every test in the class, so
 * PlatformGeocoder.answer decides what the finder gets.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = LocationFinderTest.PlatformGeocoder.class)
public class LocationFinderTest {
    /**
     * Holds each callback in arrival order; the list's toString gives text such as "[started,
     * found 40.71,-74.01]" for the assertions.
     */
    private final List<String> events = new ArrayList<>();
    private final LocationCallback recorder = new LocationCallback() {
        @Override
        public void onLocationUnavailable() {
            events.add("unavailable");
        }

        @Override
        public void onLocationFound(Location location) {
            // Doubles are joined in their shortest decimal form, so -34.5f read back from
            // preferences prints as "-34.5"; both saved values are exact in float, so no extra
            // digits appear.
            events.add("found " + location.getLatitude() + "," + location.getLongitude());
        }

        @Override
        public void onSearchStarted() {
            events.add("started");
        }

        @Override
        public void onLocationDisabled() {
            events.add("disabled");
        }
    };

    @Before
    public void setUp() throws Exception {
        LocationTests.startApp(true);
    }

    @Test
    public void gpsFixIsNamedByTheGeocoderOrElseByTheNearestCity() {
        LocationTests.deviceFixAt(40.71, -74.01);
        // The assertion comes right after this call with no looper idling, so both "started" and
        // "found" must already have been delivered when it returns.
        LocationFinder.getInstance().addListenerAndSearch(recorder, false);
        assertEquals("[started, found 40.71,-74.01]", events.toString());
        Location fix = new Location("gps");
        fix.setLatitude(40.71);
        fix.setLongitude(-74.01);

        Address address = new Address(Locale.US);
        address.setLatitude(40.7128);
        address.setLongitude(-74.006);
        address.setLocality("New York");
        address.setAdminArea("New York");
        address.setCountryName("United States");
        address.setCountryCode("US");
        address.setAddressLine(0, "City Hall Park, New York, NY 10007, USA");
        // answer is a static field, so it stays set for every later geocoder call until it is
        // replaced.
        PlatformGeocoder.answer = Collections.singletonList(address);
        // With a geocoder reply, the admin area and the address line come from that address.
        LocationBean named = LocationFinder.buildLocationBean(fix, RuntimeEnvironment.getApplication());
        assertEquals("New York", named.getAdminArea());
        assertEquals("City Hall Park, New York, NY 10007, USA", named.getAddress());

        // Null makes the shadow throw IOException, which is the no-backend case.
        PlatformGeocoder.answer = null;
        LocationBean offline = LocationFinder.buildLocationBean(fix, RuntimeEnvironment.getApplication());
        assertEquals("New York", offline.getAdminArea());
        assertEquals("US", offline.getCountryCode());
        // The fallback address is a fixed "city, country" text rather than a geocoder line, and
        // the latitude is about 40.75 rather than the fix's 40.71, so the bean takes a stored
        // place's coordinates.
        assertEquals("New York, United States of America", offline.getAddress());
        assertEquals(40.75, offline.getLatitude(), 0.01);
    }

    @Test
    public void aFreshSavedFixSouthAndWestIsReused() {
        // commit() writes synchronously, so the saved fix and its current timestamp are in place
        // before the search reads them.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putFloat("location_latitude", -34.5f).putFloat("location_longitude", -58.5f)
                .putLong("location_finder_time", System.currentTimeMillis())
                .putString("location_finder_provider", "gps").commit();
        LocationFinder.getInstance().addListenerAndSearch(recorder, false);
        assertEquals("[started, found -34.5,-58.5]", events.toString());
    }

    /** The platform geocoder: the addresses set here, or no backend (an IOException) when null. */
    @Implements(Geocoder.class)
    public static class PlatformGeocoder {
        /**
         * Static, so a value set by one test is still there in any test that runs after it.
         */
        static List<Address> answer;

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) throws IOException {
            // Arguments and maxResults are ignored: either the whole list comes back or the call
            // fails.
            if (answer == null) {
                throw new IOException("Service not Available");
            }
            return answer;
        }
    }
}
