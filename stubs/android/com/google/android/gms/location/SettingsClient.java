// Stand-in for SettingsClient from Google Play services location (com.google.android.gms.location),
// which has no host here: it checks the device's own location settings.
package com.google.android.gms.location;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Build;
import android.provider.Settings;

import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/**
 * Checks whether location is on for the device.
 */
public class SettingsClient {
    private final Context context;

    SettingsClient(Context context) {
        this.context = context;
    }

    /**
     * Succeeds when location is on and the GPS or network provider is enabled; otherwise fails
     * with a ResolvableApiException (RESOLUTION_REQUIRED) that opens the location settings screen.
     */
    public Task<LocationSettingsResponse> checkLocationSettings(LocationSettingsRequest request) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        boolean locationOn = Build.VERSION.SDK_INT < Build.VERSION_CODES.P || manager.isLocationEnabled();
        if (locationOn && (enabled(manager, LocationManager.GPS_PROVIDER)
                || enabled(manager, LocationManager.NETWORK_PROVIDER))) {
            return Tasks.forResult(new LocationSettingsResponse());
        }
        return Tasks.forException(new ResolvableApiException(
            LocationSettingsStatusCodes.RESOLUTION_REQUIRED,
            "Location settings are not satisfied",
            new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)));
    }

    private static boolean enabled(LocationManager manager, String provider) {
        return manager.getAllProviders().contains(provider) && manager.isProviderEnabled(provider);
    }
}
