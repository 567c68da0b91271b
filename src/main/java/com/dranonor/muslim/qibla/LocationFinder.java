/*
 * Finds the device position and reports it to registered LocationCallback listeners through one
 * app-wide instance. A full search first tries the freshest recent last-known fix across all
 * providers, then a fix saved earlier in default SharedPreferences. It then asks the network and
 * GPS providers for live updates while a 15-second timer on the main Looper runs. Each fix goes
 * through onLocationChanged, which saves it, stops updates and notifies every listener. A timeout
 * or null fix gives onLocationUnavailable instead. If GPS and network are both off, or only
 * network is on without connectivity, listeners get onLocationDisabled. buildLocationBean
 * separately turns a fix into an address record.
 */
package com.dranonor.muslim.qibla;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;

import com.dranonor.muslim.MuslimApp;
import com.dranonor.muslim.db.CityLocator;
import com.dranonor.muslim.pray.LocationBean;
import com.dranonor.muslim.pray.PrayerTimes;
import com.dranonor.muslim.util.NetworkUtils;
import com.dranonor.muslim.util.PermissionUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public final class LocationFinder implements LocationListener {
    private LocationManager locationManager;
    private List<LocationCallback> listeners;
    private static LocationFinder instance;
    /**
     * Message 100 is the search timeout. It is handled on the main thread and passes a null fix to
     * onLocationChanged, so a timed-out search ends like a failed one: updates are removed and
     * onLocationUnavailable is sent.
     */
    private Handler timeoutHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public final void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 100) {
                LocationFinder.this.onLocationChanged((Location) null);
            }
        }
    };
    private SharedPreferences preferences;

    /**
     * Synchronized so that two first calls racing each other still build a single instance. The
     * instance is built from MuslimApp.getInstance() rather than from any caller's context.
     */
    public static synchronized LocationFinder getInstance() {
        if (instance == null) {
            instance = new LocationFinder(MuslimApp.getInstance());
        }
        return instance;
    }

    /**
     * Only the preferences come from the context argument. The LocationManager is always fetched
     * through MuslimApp.
     */
    private LocationFinder(Context context) {
        this.listeners = new ArrayList<>();
        this.preferences = PreferenceManager.getDefaultSharedPreferences(context);
        this.locationManager = (LocationManager) MuslimApp.getInstance().getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * The listener is registered before the search, so it also gets onSearchStarted and any fix
     * reported synchronously inside searchLocation. Null and equal listeners are not added twice,
     * but the search still runs for them. With cachedOnly true only the PrayerTimes location is
     * reported.
     */
    public final synchronized void addListenerAndSearch(LocationCallback listener, boolean cachedOnly) {
        if (listener != null && !this.listeners.contains(listener)) {
            this.listeners.add(listener);
        }
        searchLocation(cachedOnly);
    }

    public final synchronized void addListener(LocationCallback listener) {
        if (listener != null && !this.listeners.contains(listener)) {
            this.listeners.add(listener);
        }
    }

    /**
     * Walks backwards so a removal does not shift entries still to be visited. Matching is by
     * identity, and every copy of the same reference is removed.
     */
    public final synchronized void removeListener(LocationCallback listener) {
        if (listener != null) {
            for (int i = this.listeners.size() - 1; i >= 0; i--) {
                if (this.listeners.get(i) == listener) {
                    this.listeners.remove(i);
                }
            }
        }
    }

    public final void stopLocationUpdates() {
        // Without fine-location permission nothing is unregistered.
        if (this.locationManager != null && PermissionUtil.hasPermission(MuslimApp.getInstance(), Manifest.permission.ACCESS_FINE_LOCATION)) {
            this.locationManager.removeUpdates(this);
        }
    }

    /**
     * Used when no provider can deliver a fix. Listeners get onLocationDisabled here instead of
     * onLocationUnavailable.
     */
    private synchronized void notifyNoProviders() {
        for (LocationCallback listener : this.listeners) {
            listener.onLocationDisabled();
        }
    }

    @Override
    public final void onLocationChanged(Location location) {
        if (location == null) {
            this.locationManager.removeUpdates(this);
            synchronized (this) {
                for (LocationCallback listener : this.listeners) {
                    listener.onLocationUnavailable();
                }
            }
            return;
        }
        // A real fix cancels the pending timeout, so a later message 100 cannot report unavailable
        // after a success.
        this.timeoutHandler.removeMessages(100);
        double lat = location.getLatitude();
        double lng = location.getLongitude();
        SharedPreferences.Editor edit = this.preferences.edit();
        // Coordinates are narrowed to float and keep about seven significant digits, which is
        // enough to rebuild the saved fix in searchLocation.
        edit.putFloat("location_latitude", (float) lat);
        edit.putFloat("location_longitude", (float) lng);
        // This is the time of saving, not location.getTime(). searchLocation compares it with its
        // 15-minute window.
        edit.putLong("location_finder_time", System.currentTimeMillis());
        edit.putString("location_finder_provider", location.getProvider());
        // commit writes synchronously, so the saved fix is stored before any listener runs.
        edit.commit();
        // Updates stop after each fix, so one search delivers at most one live fix.
        this.locationManager.removeUpdates(this);
        synchronized (this) {
            for (LocationCallback listener : this.listeners) {
                listener.onLocationFound(location);
            }
        }
    }

    @Override
    public final void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public final void onProviderEnabled(String provider) {
        // A newly enabled provider triggers a cached-only search. That search reports whatever
        // PrayerTimes holds, without starting the timer or asking providers.
        searchLocation(true);
    }

    @Override
    public final void onProviderDisabled(String provider) {
    }

    private void searchLocation(boolean cachedOnly) {
        // The cached path skips the timer, onSearchStarted and all provider queries. getInstance
        // is called and its result dropped, then the static getLocation() is read. A null result
        // reaches listeners as onLocationUnavailable.
        if (cachedOnly) {
            PrayerTimes.getInstance(MuslimApp.getInstance());
            onLocationChanged(PrayerTimes.getLocation());
            return;
        }
        // Gives up after 15 seconds without a fix
        this.timeoutHandler.sendEmptyMessageDelayed(100, 15000L);
        synchronized (this) {
            for (LocationCallback listener : this.listeners) {
                listener.onSearchStarted();
            }
        }
        // Every provider the manager knows is asked, enabled or not.
        List<String> providers = this.locationManager.getAllProviders();
        Location bestLocation = null;
        float bestAccuracy = Float.MAX_VALUE;
        // Known locations older than 15 minutes are ignored
        long maxAge = System.currentTimeMillis() - 900000L;
        for (String provider : providers) {
            Location location = this.locationManager.getLastKnownLocation(provider);
            if (location != null) {
                float accuracy = location.getAccuracy();
                long time = location.getTime();
                // A smaller accuracy value means a tighter fix. For example, a 2-minute-old GPS
                // fix at 8 m beats a network fix at 40 m, while a 20-minute-old fix is skipped
                // whatever its accuracy.
                if (time > maxAge && accuracy < bestAccuracy) {
                    bestLocation = location;
                    bestAccuracy = accuracy;
                }
            }
        }
        // Falls back to the fix written by onLocationChanged. It is used only if a provider was
        // stored, both coordinates are non-zero and it is under 900000 ms (15 × 60 × 1000) old. The
        // rebuilt Location has no accuracy or time.
        if (bestLocation == null) {
            float lat = this.preferences.getFloat("location_latitude", 0.0f);
            float lng = this.preferences.getFloat("location_longitude", 0.0f);
            long savedTime = this.preferences.getLong("location_finder_time", 0L);
            String savedProvider = this.preferences.getString("location_finder_provider", null);
            if (savedProvider != null && lat != 0.0f && lng != 0.0f && System.currentTimeMillis() - savedTime < 900000L) {
                Location savedLocation = new Location(savedProvider);
                savedLocation.setLatitude(lat);
                savedLocation.setLongitude(lng);
                onLocationChanged(savedLocation);
            } else if (!this.locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) && !this.locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                this.timeoutHandler.removeMessages(100);
                notifyNoProviders();
            } else if (this.locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER) && !this.locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) && !NetworkUtils.isNetworkAvailable(MuslimApp.getInstance())) {
                this.timeoutHandler.removeMessages(100);
                notifyNoProviders();
            }
        } else {
            onLocationChanged(bestLocation);
        }
        // Live updates are requested whatever happened above, even after a fix was already
        // delivered or onLocationDisabled was sent. A later live fix then passes through
        // onLocationChanged again. Callbacks arrive on the calling thread's Looper. If the network
        // request throws, the empty catch also skips the GPS request.
        try {
            if (this.locationManager.getAllProviders().contains(LocationManager.NETWORK_PROVIDER)) {
                this.locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0L, 0.0f, this);
            }
            if (this.locationManager.getAllProviders().contains(LocationManager.GPS_PROVIDER)) {
                this.locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0L, 0.0f, this);
            }
        } catch (IllegalArgumentException ex) {
        }
    }

    /**
     * Reverse-geocodes a single address and falls back to CityLocator's nearest city when the
     * geocoder returns none or fails. The state is filled only for US. Any exception leaves the
     * bean partly filled, but it is never null.
     */
    public static LocationBean buildLocationBean(Location location, Context context) {
        boolean geocoded = false;
        // The default locale makes the address strings come back in the device language.
        Geocoder geocoder = new Geocoder(context, Locale.getDefault());
        LocationBean bean = new LocationBean();
        try {
            // At most one result is asked for. The bean's coordinates then come from that address,
            // not from the input fix.
            List<Address> addresses = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
            if (addresses != null && addresses.size() > 0) {
                Address addr = addresses.get(0);
                bean.setLatitude(addr.getLatitude());
                bean.setLongitude(addr.getLongitude());
                bean.setAddress(addr.getAddressLine(0));
                bean.setCountryName(addr.getCountryName());
                bean.setCityName(addr.getLocality());
                bean.setCountryCode(addr.getCountryCode());
                if (bean.getCountryCode() != null && bean.getCountryCode().equalsIgnoreCase("US")) {
                    bean.setAdminArea(addr.getAdminArea());
                }
                geocoded = true;
            }
        } catch (Exception ex) {
            // A failure here, such as an IOException when the geocoding service cannot be reached,
            // leaves geocoded false, so the nearest-city lookup below still runs.
            ex.printStackTrace();
        }
        try {
            if (!geocoded) {
                // getInstance is called and its result dropped; the lookup itself goes through the
                // static findNearestCity.
                CityLocator.getInstance();
                LocationBean locationBean = CityLocator.findNearestCity(location.getLatitude(), location.getLongitude());
                if (locationBean != null) {
                    bean.setLatitude(locationBean.getLatitude());
                    bean.setLongitude(locationBean.getLongitude());
                    // Altitude is only ever filled on this fallback path.
                    bean.setAltitude(locationBean.getAltitude());
                    bean.setAddress(locationBean.getAddress());
                    bean.setCityName(locationBean.getCityName());
                    bean.setCountryName(locationBean.getCountryName());
                    bean.setCountryCode(locationBean.getCountryCode());
                    if (bean.getCountryCode() != null && bean.getCountryCode().equalsIgnoreCase("US")) {
                        bean.setAdminArea(locationBean.getAdminArea());
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return bean;
    }
}
