/*
 * Stand-in for Google Maps (play-services-maps draws nothing without Google Play services on a
 * device): a plain view in which each marker is shown as its icon, in a grid of six columns so that
 * none covers another, with its title and snippet as its description; a tap on it does what a tap
 * on a marker and then its info window does.
 */
package com.google.android.gms.maps;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.widget.GridLayout;

public class MapView extends GridLayout {
    private final GoogleMap map = new GoogleMap(this);

    public MapView(Context context) {
        super(context);
        setColumnCount(6);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setColumnCount(6);
    }

    /** Answers on the main thread once the view is attached, as the real map answers later. */
    public void getMapAsync(final OnMapReadyCallback callback) {
        post(() -> callback.onMapReady(map));
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    public void onLowMemory() {
    }
}
