package com.dranonor.muslim.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dranonor.muslim.LocationTests;
import com.dranonor.muslim.pray.LocationBean;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CityLocatorTest {

    @Before
    public void setUp() throws Exception {
        LocationTests.startApp(true);
    }

    @Test
    public void prefixSearchListsTheMostPopulousFirst() {
        List<LocationBean> found = CityLocator.findLocations("lond");

        LocationBean london = found.get(0);
        assertEquals("London", london.getAdminArea());
        assertEquals("United Kingdom", london.getCountryName());
        assertEquals("GB", london.getCountryCode());
        assertEquals("Europe/London", london.getTimeZone().getID());
        assertEquals(51.5, london.getLatitude(), 0.01);
        for (LocationBean city : found) {
            assertTrue(city.getCityName(), city.getCityName().startsWith("Lond"));
        }
        assertTrue(CityLocator.findLocations("Xqzv").isEmpty());
    }

    @Test
    public void nearestCityIsMeasuredAcrossTheDateLine() {
        assertEquals("New York", CityLocator.findNearestCity(40.71, -74.01).getCityName());
        // Labasa (Fiji, 179.38 E) is 70 km away across the date line; Tonga lies 700 km east.
        assertEquals("Labasa", CityLocator.findNearestCity(-16.85, -179.99).getCityName());
    }
}
