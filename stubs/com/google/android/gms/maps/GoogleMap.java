/*
 * Stand-in for Google Maps (play-services-maps draws nothing without Google Play services on a
 * device): a plain view in which each marker is shown as its icon, with its title and snippet as
 * its description; a tap on it does what a tap on a marker and then its info window does.
 */
package com.google.android.gms.maps;

import android.view.ViewGroup;
import android.widget.ImageView;

import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

public final class GoogleMap {
    private final ViewGroup area;
    private final UiSettings uiSettings = new UiSettings();
    private OnMarkerClickListener markerClickListener;
    private OnInfoWindowClickListener infoWindowClickListener;
    CameraUpdate camera;

    GoogleMap(ViewGroup area) {
        this.area = area;
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public Marker addMarker(MarkerOptions options) {
        final Marker marker = new Marker(options);
        ImageView view = new ImageView(area.getContext());
        view.setImageBitmap(options.getIcon().bitmap);
        view.setContentDescription(options.getTitle() == null ? null : options.getTitle() + "\n" + options.getSnippet());
        view.setTag(marker);
        view.setOnClickListener(v -> {
            if ((markerClickListener == null || !markerClickListener.onMarkerClick(marker)) && infoWindowClickListener != null) {
                infoWindowClickListener.onInfoWindowClick(marker);
            }
        });
        area.addView(view);
        return marker;
    }

    public void clear() {
        area.removeAllViews();
    }

    public void moveCamera(CameraUpdate update) {
        camera = update;
    }

    public void animateCamera(CameraUpdate update) {
        camera = update;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        infoWindowClickListener = listener;
    }
}
