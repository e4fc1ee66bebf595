// Stand-in for MapView from the Google Maps SDK (com.google.android.gms.maps), which has no host
// here: a FrameLayout that keeps one GoogleMap and draws it plainly (a background with the markers
// as dots, placed by Projection). No tiles are loaded. A tap goes to the map's marker or map click
// listener.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import java.util.ArrayList;
import java.util.List;

/**
 * A map view. The owner forwards its lifecycle; getMapAsync answers on the main looper once
 * onCreate has run.
 */
public class MapView extends FrameLayout {
    private static final String STATE_CAMERA = "com.google.android.gms.maps.MapView.camera";
    private static final float TAP_RADIUS_DP = 24f;
    private static final float MARKER_RADIUS_DP = 8f;

    private final GoogleMap map = new GoogleMap(this);
    private final List<OnMapReadyCallback> waiting = new ArrayList<>();
    private final Handler main = new Handler(Looper.getMainLooper());
    private final Paint markerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint outlinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean created = false;
    private boolean destroyed = false;
    private float downX;
    private float downY;
    private Float tapX;
    private Float tapY;

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MapView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setWillNotDraw(false);
        setClickable(true);
        markerPaint.setColor(Color.parseColor("#E53935"));
        outlinePaint.setColor(Color.WHITE);
        outlinePaint.setStyle(Paint.Style.STROKE);
        outlinePaint.setStrokeWidth(2f * density());
    }

    /**
     * Restores the camera saved by onSaveInstanceState and answers the waiting getMapAsync calls.
     */
    public void onCreate(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            double[] camera = savedInstanceState.getDoubleArray(STATE_CAMERA);
            if (camera != null && camera.length == 3) {
                map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(camera[0], camera[1]), (float) camera[2]));
            }
        }
        created = true;
        destroyed = false;
        for (OnMapReadyCallback callback : waiting) {
            deliver(callback);
        }
        waiting.clear();
    }

    public void onStart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    /**
     * Drops the getMapAsync calls that are still waiting.
     */
    public void onDestroy() {
        destroyed = true;
        waiting.clear();
    }

    public void onLowMemory() {
    }

    public void onSaveInstanceState(Bundle outState) {
        LatLng target = map.cameraTarget();
        outState.putDoubleArray(STATE_CAMERA, new double[] {target.getLatitude(), target.getLongitude(), map.zoom()});
    }

    /**
     * Hands the map to {@code callback} on the main looper, after onCreate.
     */
    public void getMapAsync(OnMapReadyCallback callback) {
        if (created && !destroyed) {
            deliver(callback);
        } else if (!destroyed) {
            waiting.add(callback);
        }
    }

    private void deliver(final OnMapReadyCallback callback) {
        main.post(() -> {
            if (!destroyed) {
                callback.onMapReady(map);
            }
        });
    }

    private float density() {
        return getResources().getDisplayMetrics().density;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawColor(Color.parseColor("#EAE6DF"));
        Projection projection = map.getProjection();
        float radius = MARKER_RADIUS_DP * density();
        for (Marker marker : map.markers()) {
            Point point = projection.toScreenLocation(marker.getPosition());
            canvas.drawCircle(point.x, point.y, radius, markerPaint);
            canvas.drawCircle(point.x, point.y, radius, outlinePaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                return true;
            case MotionEvent.ACTION_UP:
                float slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
                if (Math.hypot(event.getX() - downX, event.getY() - downY) <= slop) {
                    tapX = event.getX();
                    tapY = event.getY();
                    performClick();
                }
                return true;
            default:
                return true;
        }
    }

    /**
     * A tap at the last touch-up point, or at the centre when the click did not come from a touch.
     */
    @Override
    public boolean performClick() {
        super.performClick();
        float x = tapX != null ? tapX : getWidth() / 2f;
        float y = tapY != null ? tapY : getHeight() / 2f;
        tapX = null;
        tapY = null;
        map.onTap(x, y, TAP_RADIUS_DP * density());
        return true;
    }
}
