// Stand-in for LatLng from the Google Maps SDK (com.google.android.gms.maps.model), which has no
// host here: a point given by latitude and longitude in degrees.
package com.google.android.gms.maps.model

/**
 * A point on the map, in degrees.
 */
data class LatLng(val latitude: Double, val longitude: Double)
