// Stand-in for CameraUpdate from the Google Maps SDK (com.google.android.gms.maps), which has no
// host here: a new camera target and zoom.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

/**
 * Where GoogleMap.moveCamera or animateCamera puts the camera; made by CameraUpdateFactory.
 */
public final class CameraUpdate {
    final LatLng target;
    final float zoom;

    CameraUpdate(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
