// Stand-in for LocationSettingsStatusCodes from Google Play services location
// (com.google.android.gms.location), which has no host here.
package com.google.android.gms.location;

/**
 * Status codes of a failed settings check.
 */
public final class LocationSettingsStatusCodes {
    /** The settings can be fixed by the user, through ResolvableApiException. */
    public static final int RESOLUTION_REQUIRED = 6;

    private LocationSettingsStatusCodes() {
    }
}
