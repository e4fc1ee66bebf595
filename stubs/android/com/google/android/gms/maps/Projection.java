// Stand-in for Projection from the Google Maps SDK (com.google.android.gms.maps), which has no host
// here: the stand-in map's plain equirectangular projection around the camera target.
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.LatLng;

/**
 * Converts between map points and pixels of the MapView, for the camera at the time it was made.
 * The camera target is the view's centre; one degree is 256 * 2^zoom / 360 dp both ways.
 */
public final class Projection {
    private final LatLng target;
    private final float centerX;
    private final float centerY;
    private final double pixelsPerDegree;

    Projection(LatLng target, float zoom, int width, int height, float density) {
        this.target = target;
        this.centerX = width / 2f;
        this.centerY = height / 2f;
        this.pixelsPerDegree = 256.0 * Math.pow(2.0, zoom) / 360.0 * density;
    }

    public Point toScreenLocation(LatLng location) {
        double longitude = location.getLongitude() - target.getLongitude();
        // The shorter way round the world.
        longitude = ((longitude + 540.0) % 360.0) - 180.0;
        double x = centerX + longitude * pixelsPerDegree;
        double y = centerY - (location.getLatitude() - target.getLatitude()) * pixelsPerDegree;
        return new Point((int) Math.round(x), (int) Math.round(y));
    }

    public LatLng fromScreenLocation(Point point) {
        double latitude = target.getLatitude() - (point.y - centerY) / pixelsPerDegree;
        double longitude = target.getLongitude() + (point.x - centerX) / pixelsPerDegree;
        latitude = Math.max(-90.0, Math.min(90.0, latitude));
        longitude = ((longitude + 540.0) % 360.0) - 180.0;
        return new LatLng(latitude, longitude);
    }
}
