// Stand-in for FusedLocationProviderClient from Google Play services location
// (com.google.android.gms.location), which has no host here: it reads and follows the device's own
// android.location.LocationManager (GPS, network and fused providers).
package com.google.android.gms.location;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.Process;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Last known location and location updates from the platform providers. Like the original, every
 * call throws SecurityException without a location permission.
 */
public class FusedLocationProviderClient {
    private static final String[] PROVIDERS = {
        LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER, LocationManager.FUSED_PROVIDER
    };

    private final Map<LocationCallback, LocationListener> listeners = new HashMap<>();

    private final Context context;

    FusedLocationProviderClient(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /**
     * A task with the newest last known location of the providers, or null when none has one.
     */
    public Task<Location> getLastLocation() {
        LocationManager manager = platform();
        Location newest = null;
        for (String provider : providers(manager)) {
            Location location = manager.getLastKnownLocation(provider);
            if (location != null && (newest == null || location.getTime() > newest.getTime())) {
                newest = location;
            }
        }
        return Tasks.forResult(newest);
    }

    /**
     * Registers a platform listener on each provider that passes every new location to
     * {@code callback} on {@code looper} (the calling thread's looper when null, else the main one).
     * The request's interval and smallest displacement are the platform's minimum time and distance.
     */
    public Task<Void> requestLocationUpdates(LocationRequest request, final LocationCallback callback, Looper looper) {
        LocationManager manager = platform();
        removeLocationUpdates(callback);
        LocationListener listener = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                callback.onLocationResult(new LocationResult(Collections.singletonList(location)));
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
            }

            @Override
            public void onProviderEnabled(String provider) {
            }

            @Override
            public void onProviderDisabled(String provider) {
            }
        };
        Looper target = looper != null ? looper : Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper();
        for (String provider : providers(manager)) {
            manager.requestLocationUpdates(provider, request.interval, request.smallestDisplacement, listener, target);
        }
        synchronized (listeners) {
            listeners.put(callback, listener);
        }
        return Tasks.forResult(null);
    }

    /**
     * Unregisters the platform listener that forwards to {@code callback}.
     */
    public Task<Void> removeLocationUpdates(LocationCallback callback) {
        LocationListener listener;
        synchronized (listeners) {
            listener = listeners.remove(callback);
        }
        if (listener != null) {
            platform().removeUpdates(listener);
        }
        return Tasks.forResult(null);
    }

    private LocationManager platform() {
        if (context.checkPermission(Manifest.permission.ACCESS_FINE_LOCATION, Process.myPid(), Process.myUid())
                != PackageManager.PERMISSION_GRANTED
                && context.checkPermission(Manifest.permission.ACCESS_COARSE_LOCATION, Process.myPid(), Process.myUid())
                != PackageManager.PERMISSION_GRANTED) {
            throw new SecurityException("Client must have ACCESS_FINE_LOCATION or ACCESS_COARSE_LOCATION permission");
        }
        return (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    private static List<String> providers(LocationManager manager) {
        List<String> all = manager.getAllProviders();
        List<String> result = new ArrayList<>();
        for (String provider : PROVIDERS) {
            if (all.contains(provider)) {
                result.add(provider);
            }
        }
        return result;
    }
}
