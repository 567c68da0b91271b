package com.google.android.gms.maps.model;

/**
 * Stand-in for the maps SDK's marker image: a drawable resource, or 0 for the default marker.
 */
public final class BitmapDescriptor {
    final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }
}
