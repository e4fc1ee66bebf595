// Stand-in for PlacePicker from the Google Places SDK (com.google.android.gms.location.places.ui),
// which is not served here. The picker screen is not rebuilt: build() makes an intent for an
// action that nothing on the device serves, and getPlace() reads the place from the result
// intent's extras (EXTRA_LATITUDE, EXTRA_LONGITUDE, EXTRA_ADDRESS), which whoever answers puts
// there. Written in Java so getPlace() returns a platform type: the caller both compares it with
// null and reads it without a null check.
package com.google.android.gms.location.places.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.location.places.Place;
import com.google.android.gms.maps.model.LatLng;

/**
 * Starts picking a place and reads the picked place from the result.
 */
public class PlacePicker {
    /** Action of the intent that IntentBuilder builds. */
    public static final String ACTION_PICK_PLACE = "com.google.android.gms.location.places.ui.PICK_PLACE";
    /** Result extra: latitude of the picked place, a double. */
    public static final String EXTRA_LATITUDE = "com.google.android.gms.location.places.ui.EXTRA_LATITUDE";
    /** Result extra: longitude of the picked place, a double. */
    public static final String EXTRA_LONGITUDE = "com.google.android.gms.location.places.ui.EXTRA_LONGITUDE";
    /** Result extra: address text of the picked place, a String (optional). */
    public static final String EXTRA_ADDRESS = "com.google.android.gms.location.places.ui.EXTRA_ADDRESS";

    /**
     * The place in the result intent, or null when the intent carries no coordinates.
     */
    public static Place getPlace(Context context, Intent intent) {
        if (intent == null || !intent.hasExtra(EXTRA_LATITUDE) || !intent.hasExtra(EXTRA_LONGITUDE)) {
            return null;
        }
        LatLng latLng = new LatLng(
            intent.getDoubleExtra(EXTRA_LATITUDE, 0.0),
            intent.getDoubleExtra(EXTRA_LONGITUDE, 0.0));
        String address = intent.getStringExtra(EXTRA_ADDRESS);
        return new Place(latLng, address != null ? address : "");
    }

    /**
     * Builds the intent that starts the picker.
     */
    public static class IntentBuilder {
        public IntentBuilder() {
        }

        public Intent build(Activity activity) {
            return new Intent(ACTION_PICK_PLACE);
        }
    }
}
