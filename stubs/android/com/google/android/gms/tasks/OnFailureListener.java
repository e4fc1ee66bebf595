// Stand-in for OnFailureListener from Google Play services (com.google.android.gms.tasks), which
// has no host here.
package com.google.android.gms.tasks;

/**
 * Receives the exception of a task that failed.
 */
public interface OnFailureListener {
    void onFailure(Exception e);
}
