// Stand-in for GoogleMap from the Google Maps SDK (com.google.android.gms.maps), which has no host
// here: the state of a MapView (markers, camera target and zoom, listeners), drawn by MapView.
// Java, like the original, so Kotlin callers can use both getX() and property syntax.
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The map of one MapView. Camera changes take effect at once (animateCamera does not animate).
 */
public final class GoogleMap {
    private final MapView view;
    private final UiSettings uiSettings = new UiSettings();
    private final List<Marker> markers = new ArrayList<>();
    private LatLng cameraTarget = new LatLng(0.0, 0.0);
    private float zoom = 2f;
    private boolean myLocationEnabled = false;
    private OnMarkerClickListener markerClickListener;
    private OnMapClickListener mapClickListener;

    /**
     * Told when a marker is tapped; returning true consumes the tap, false lets the map centre on
     * the marker.
     */
    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    /**
     * Told the map point under a tap that hit no marker.
     */
    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);
    }

    GoogleMap(MapView view) {
        this.view = view;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public boolean isMyLocationEnabled() {
        return myLocationEnabled;
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mapClickListener = listener;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        markers.add(marker);
        view.invalidate();
        return marker;
    }

    /**
     * Removes every marker.
     */
    public void clear() {
        markers.clear();
        view.invalidate();
    }

    public void moveCamera(CameraUpdate update) {
        cameraTarget = update.target;
        zoom = update.zoom;
        view.invalidate();
    }

    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    /**
     * The projection for the current camera and view size.
     */
    public Projection getProjection() {
        return new Projection(cameraTarget, zoom, view.getWidth(), view.getHeight(),
            view.getResources().getDisplayMetrics().density);
    }

    List<Marker> markers() {
        return Collections.unmodifiableList(markers);
    }

    LatLng cameraTarget() {
        return cameraTarget;
    }

    float zoom() {
        return zoom;
    }

    /**
     * A tap at (x, y) on the view: the nearest marker within {@code radius} pixels goes to the
     * marker listener, otherwise the point under the tap goes to the map listener.
     */
    void onTap(float x, float y, float radius) {
        Projection projection = getProjection();
        Marker hit = null;
        double best = radius;
        for (Marker marker : markers) {
            Point point = projection.toScreenLocation(marker.getPosition());
            double distance = Math.hypot(point.x - x, point.y - y);
            if (distance <= best) {
                best = distance;
                hit = marker;
            }
        }
        if (hit != null) {
            if (markerClickListener == null || !markerClickListener.onMarkerClick(hit)) {
                moveCamera(new CameraUpdate(hit.getPosition(), zoom));
            }
        } else if (mapClickListener != null) {
            mapClickListener.onMapClick(projection.fromScreenLocation(new Point(Math.round(x), Math.round(y))));
        }
    }
}
