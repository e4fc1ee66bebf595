// Stand-in for MarkerOptions from the Google Maps SDK (com.google.android.gms.maps.model), which
// has no host here: what GoogleMap.addMarker needs to make a marker.
package com.google.android.gms.maps.model;

/**
 * Position and title of a marker to add.
 */
public final class MarkerOptions {
    private LatLng position;
    private String title;

    public MarkerOptions() {
    }

    public MarkerOptions position(LatLng latLng) {
        position = latLng;
        return this;
    }

    public MarkerOptions title(String title) {
        this.title = title;
        return this;
    }

    public LatLng getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }
}
