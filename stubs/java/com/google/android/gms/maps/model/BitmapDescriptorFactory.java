/*
 * Stand-in for Google Maps (play-services-maps only loads the map from Google Play services on a
 * device, which is not here): a map renderer. It keeps markers and camera and draws nothing; only
 * the members the app calls.
 */
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptorFactory {
    public static BitmapDescriptor fromBitmap(Bitmap image) {
        return new BitmapDescriptor(image);
    }
}
