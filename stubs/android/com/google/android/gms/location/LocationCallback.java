// Stand-in for LocationCallback from Google Play services location (com.google.android.gms.location),
// which has no host here.
package com.google.android.gms.location;

/**
 * Receives the locations requested with FusedLocationProviderClient.requestLocationUpdates.
 */
public abstract class LocationCallback {
    public void onLocationResult(LocationResult locationResult) {
    }
}
