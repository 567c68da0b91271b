package com.dranonor.muslim.pray;

import com.dranonor.muslim.db.CityLocator;

import java.util.List;

/**
 * Lazily created singleton; creation is guarded by lock, so concurrent first calls share one
 * instance.
 */
public final class LocationRepository {
    private static final Object lock = new Object();
    private static LocationRepository instance;
    List<LocationBean> locations = null;
    private LocationListener2 listener;

    public final void setListener(LocationListener2 listener0) {
        listener = listener0;
    }

    public interface LocationListener2 {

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

    /**
     * Calls back synchronously, so a listener must be set first. A null or empty result calls
     * onLocationsEmpty.
     */
    public final void loadLocations(String context) {
        CityLocator.getInstance();
        List<LocationBean> found = CityLocator.findLocations(context);
        if (found == null || found.size() == 0) {
            listener.onLocationsEmpty();
        } else listener.onLocationsLoaded(found);
    }


}
