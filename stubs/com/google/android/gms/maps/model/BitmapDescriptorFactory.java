/*
 * Stand-in for Google Maps (play-services-maps draws nothing without Google Play services on a
 * device): a plain view in which each marker is shown as its icon, with its title and snippet as
 * its description; a tap on it does what a tap on a marker and then its info window does.
 */
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptorFactory {
    public static BitmapDescriptor fromBitmap(Bitmap image) {
        return new BitmapDescriptor(image);
    }
}
