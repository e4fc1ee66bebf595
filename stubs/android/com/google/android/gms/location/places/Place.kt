// Stand-in for Place from the Google Places SDK (com.google.android.gms.location.places), which is
// not served here: the place chosen in the place picker.
package com.google.android.gms.location.places

import com.google.android.gms.maps.model.LatLng

/**
 * A chosen place: its coordinates and its address text (empty when unknown).
 */
class Place(val latLng: LatLng, val address: CharSequence)
