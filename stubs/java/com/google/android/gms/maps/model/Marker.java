/*
 * Stand-in for Google Maps (play-services-maps only loads the map from Google Play services on a
 * device, which is not here): a map renderer. It keeps markers and camera and draws nothing; only
 * the members the app calls.
 */
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class Marker {
    private LatLng position;
    private final String title;
    private final BitmapDescriptor icon;
    private final float zIndex;

    public Marker(MarkerOptions options) {
        position = options.position;
        title = options.title;
        icon = options.icon;
        zIndex = options.zIndex;
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }

    public LatLng getPosition() {
        return position;
    }

    public float getZIndex() {
        return zIndex;
    }

    public Bitmap getIcon() {
        return icon == null ? null : icon.bitmap;
    }
}
