// Stand-in for Marker from the Google Maps SDK (com.google.android.gms.maps.model), which has no
// host here: a marker on the stand-in map, with a tag for the caller's own object.
package com.google.android.gms.maps.model;

/**
 * A marker that GoogleMap.addMarker made from its options.
 */
public final class Marker {
    private final LatLng position;
    private final String title;
    private Object tag;

    /**
     * Made by GoogleMap.addMarker.
     */
    public Marker(MarkerOptions options) {
        if (options.getPosition() == null) {
            throw new IllegalArgumentException("A marker needs a position");
        }
        position = options.getPosition();
        title = options.getTitle();
    }

    public LatLng getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }

    public Object getTag() {
        return tag;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }
}
