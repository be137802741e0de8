/*
 * Stand-in for Google Maps (play-services-maps only loads the map from Google Play services on a
 * device, which is not here): a map renderer. It keeps markers and camera and draws nothing; only
 * the members the app calls.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdate {
    private final CameraPosition position;
    private final LatLng target;

    CameraUpdate(CameraPosition position, LatLng target) {
        this.position = position;
        this.target = target;
    }

    /**
     * A new position replaces the camera; a new target keeps its zoom and bearing.
     */
    CameraPosition apply(CameraPosition current) {
        if (position != null) {
            return position;
        }
        return new CameraPosition(target, current.zoom, current.bearing);
    }
}
