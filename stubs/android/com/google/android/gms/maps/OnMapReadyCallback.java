// Stand-in for OnMapReadyCallback from the Google Maps SDK (com.google.android.gms.maps), which has
// no host here. Java, like the original, so a Kotlin override may take GoogleMap or GoogleMap?.
package com.google.android.gms.maps;

/**
 * Receives the map from MapView.getMapAsync.
 */
public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
