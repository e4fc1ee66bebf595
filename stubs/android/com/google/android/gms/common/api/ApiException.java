// Stand-in for ApiException from Google Play services (com.google.android.gms.common.api), which
// has no host here: a failure with a status code.
package com.google.android.gms.common.api;

/**
 * A failed Play services call; the status code tells why (for example
 * LocationSettingsStatusCodes.RESOLUTION_REQUIRED).
 */
public class ApiException extends Exception {
    private final int statusCode;

    public ApiException(int statusCode, String message) {
        super(statusCode + ": " + message);
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }
}
