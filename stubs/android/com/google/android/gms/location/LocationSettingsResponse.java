// Stand-in for LocationSettingsResponse from Google Play services location
// (com.google.android.gms.location), which has no host here: the answer when the settings are fine.
package com.google.android.gms.location;

/**
 * Returned when the device's location settings satisfy the request.
 */
public final class LocationSettingsResponse {
    LocationSettingsResponse() {
    }
}
