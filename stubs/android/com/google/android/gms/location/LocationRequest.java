// Stand-in for LocationRequest from Google Play services location (com.google.android.gms.location),
// which has no host here: how often and after how much movement updates are wanted.
package com.google.android.gms.location;

/**
 * Update interval (one hour unless set) and smallest displacement (none unless set).
 */
public final class LocationRequest {
    long interval = 60L * 60L * 1000L;
    float smallestDisplacement = 0f;

    private LocationRequest() {
    }

    public static LocationRequest create() {
        return new LocationRequest();
    }

    public LocationRequest setInterval(long millis) {
        interval = millis;
        return this;
    }

    public LocationRequest setSmallestDisplacement(float meters) {
        smallestDisplacement = meters;
        return this;
    }
}
