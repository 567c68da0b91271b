/*
 * Holds one shared instance that runs a city search and reports the result to a single listener.
 * getInstance creates that instance under a lock. setListener must be called before loadLocations,
 * which calls the listener back on the caller's thread before returning.
 */
package com.dranonor.muslim.pray;

import com.dranonor.muslim.db.CityLocator;

import java.util.List;

public final class LocationRepository {
    private static final Object lock = new Object();
    private static LocationRepository instance;
    List<LocationBean> locations = null;
    private OnLocationsLoadedListener listener;

    public final void setListener(OnLocationsLoadedListener listener) {
        this.listener = listener;
    }

    public interface OnLocationsLoadedListener {

        void onLocationsLoaded(List<LocationBean> locations);

        void onLocationsEmpty();
    }

    public static LocationRepository getInstance() {
        synchronized (lock) {
            if (instance == null) {
                instance = new LocationRepository();
            }
        }
        return instance;
    }

    public final void loadLocations(String query) {
        CityLocator.getInstance();
        List<LocationBean> found = CityLocator.findLocations(query);
        // A null or zero-length search result goes to onLocationsEmpty; any other list is passed
        // to onLocationsLoaded.
        if (found == null || found.size() == 0) {
            listener.onLocationsEmpty();
        } else listener.onLocationsLoaded(found);
    }


}
