// Stand-in for UiSettings from the Google Maps SDK (com.google.android.gms.maps), which has no host
// here: the switches the app sets. The stand-in map has no gestures or buttons, so they are only
// kept. All gestures is one flag set with the getter and setter pair that Kotlin callers use as a
// property.
package com.google.android.gms.maps;

/**
 * Gesture and button switches of a map.
 */
public final class UiSettings {
    private boolean rotateGesturesEnabled = true;
    private boolean scrollGesturesEnabled = true;
    private boolean myLocationButtonEnabled = true;

    UiSettings() {
    }

    public boolean isRotateGesturesEnabled() {
        return rotateGesturesEnabled;
    }

    public void setRotateGesturesEnabled(boolean enabled) {
        rotateGesturesEnabled = enabled;
    }

    public boolean isScrollGesturesEnabled() {
        return scrollGesturesEnabled;
    }

    public void setScrollGesturesEnabled(boolean enabled) {
        scrollGesturesEnabled = enabled;
    }

    public boolean isMyLocationButtonEnabled() {
        return myLocationButtonEnabled;
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
        myLocationButtonEnabled = enabled;
    }

    /**
     * True when every gesture is enabled.
     */
    public boolean isAllGesturesEnabled() {
        return rotateGesturesEnabled && scrollGesturesEnabled;
    }

    /**
     * Turns every gesture on or off.
     */
    public void setAllGesturesEnabled(boolean enabled) {
        rotateGesturesEnabled = enabled;
        scrollGesturesEnabled = enabled;
    }
}
