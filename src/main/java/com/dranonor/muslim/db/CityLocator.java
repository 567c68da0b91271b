package com.dranonor.muslim.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dranonor.muslim.MuslimApp;
import com.dranonor.muslim.pray.LocationBean;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

/**
 * Read-only lookups in files/geography.db, which MuslimApp extracts from assets: a city-name prefix
 * search and the nearest city to a point. Each lookup opens the database and closes it again, so
 * a fresh extraction at the next start never meets an open handle.
 */
public class CityLocator {
    private static final String COLUMNS =
            "name, country, country_code, latitude, longitude, timezone";
    private static CityLocator instance;

    public static synchronized CityLocator getInstance() {
        if (instance == null) {
            instance = new CityLocator();
        }
        return instance;
    }

    /**
     * Cities whose name, or its plain-letter form, starts with key; the most populous first.
     */
    public static List<LocationBean> findLocations(String key) {
        List<LocationBean> locations = new ArrayList<>();
        SQLiteDatabase db = open();
        try {
            Cursor cursor = db.rawQuery("SELECT " + COLUMNS + " FROM cities WHERE name LIKE ? || '%'"
                    + " OR ascii_name LIKE ? || '%' ORDER BY population DESC LIMIT 50", new String[]{key, key});
            while (cursor.moveToNext()) {
                locations.add(toBean(cursor));
            }
            cursor.close();
        } finally {
            db.close();
        }
        return locations;
    }

    /**
     * The city nearest to the point, measured on the flat map around it (longitude scaled by the
     * cosine of the latitude, wrapping at 180°); null when the table is empty.
     */
    public static LocationBean findNearestCity(double lat, double lng) {
        LocationBean bean = null;
        SQLiteDatabase db = open();
        try {
            Cursor cursor = db.rawQuery("SELECT " + COLUMNS + ", latitude - ?1 AS dy,"
                    + " MIN(ABS(longitude - ?2), 360 - ABS(longitude - ?2)) * ?3 AS dx"
                    + " FROM cities ORDER BY dy * dy + dx * dx LIMIT 1", new String[]{
                    String.valueOf(lat), String.valueOf(lng), String.valueOf(Math.cos(Math.toRadians(lat)))});
            if (cursor.moveToFirst()) {
                bean = toBean(cursor);
            }
            cursor.close();
        } finally {
            db.close();
        }
        return bean;
    }

    private static SQLiteDatabase open() {
        File file = new File(MuslimApp.getInstance().getFilesDir(), "geography.db");
        return SQLiteDatabase.openDatabase(file.getPath(), null,
                SQLiteDatabase.OPEN_READONLY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
    }

    /**
     * The city name is both the bean's city and its admin area, the name the screens show.
     */
    private static LocationBean toBean(Cursor cursor) {
        LocationBean bean = new LocationBean();
        bean.setCityName(cursor.getString(0));
        bean.setAdminArea(cursor.getString(0));
        bean.setCountryName(cursor.getString(1));
        bean.setCountryCode(cursor.getString(2));
        bean.setAddress(cursor.getString(0) + ", " + cursor.getString(1));
        bean.setLatitude(cursor.getDouble(3));
        bean.setLongitude(cursor.getDouble(4));
        if (cursor.getString(5) != null) {
            bean.setTimeZone(TimeZone.getTimeZone(cursor.getString(5)));
        }
        return bean;
    }
}
