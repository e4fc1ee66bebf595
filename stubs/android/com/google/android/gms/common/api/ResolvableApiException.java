// Stand-in for ResolvableApiException from Google Play services (com.google.android.gms.common.api),
// which has no host here: a failure that the user can resolve on a system screen.
package com.google.android.gms.common.api;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.IntentSender;

/**
 * A failure with an intent that opens the screen where the user can resolve it.
 */
public class ResolvableApiException extends ApiException {
    private final Intent resolution;

    public ResolvableApiException(int statusCode, String message, Intent resolution) {
        super(statusCode, message);
        this.resolution = resolution;
    }

    /**
     * Starts the resolution screen; its result reaches the activity with {@code requestCode}.
     */
    public void startResolutionForResult(Activity activity, int requestCode)
            throws IntentSender.SendIntentException {
        try {
            activity.startActivityForResult(new Intent(resolution), requestCode);
        } catch (ActivityNotFoundException e) {
            throw new IntentSender.SendIntentException(e);
        }
    }
}
