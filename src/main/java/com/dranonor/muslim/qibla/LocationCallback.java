/*
 * Receives the outcome of a location search: start, fix, unavailability or disabled providers.
 */
package com.dranonor.muslim.qibla;

import android.location.Location;

public interface LocationCallback {
    void onLocationUnavailable();

    void onLocationFound(Location location);

    void onSearchStarted();

    void onLocationDisabled();
}
