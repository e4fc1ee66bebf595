// Stand-in for LocationServices from Google Play services location (com.google.android.gms.location),
// which has no host here: the clients it hands out work on the device's own LocationManager.
package com.google.android.gms.location;

import android.content.Context;

/**
 * Entry point for the location clients.
 */
public final class LocationServices {
    private LocationServices() {
    }

    public static FusedLocationProviderClient getFusedLocationProviderClient(Context context) {
        return new FusedLocationProviderClient(context);
    }

    public static SettingsClient getSettingsClient(Context context) {
        return new SettingsClient(context);
    }
}
