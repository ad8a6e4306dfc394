/*
 * Stand-in for Google Maps (play-services-maps draws nothing without Google Play services on a
 * device): a plain view in which each marker is shown as its icon, with its title and snippet as
 * its description; a tap on it does what a tap on a marker and then its info window does.
 */
package com.google.android.gms.maps;

public final class UiSettings {
    boolean mapToolbarEnabled, zoomControlsEnabled;

    public void setMapToolbarEnabled(boolean enabled) {
        mapToolbarEnabled = enabled;
    }

    public void setZoomControlsEnabled(boolean enabled) {
        zoomControlsEnabled = enabled;
    }
}
