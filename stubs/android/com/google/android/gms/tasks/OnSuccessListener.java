// Stand-in for OnSuccessListener from Google Play services (com.google.android.gms.tasks), which
// has no host here.
package com.google.android.gms.tasks;

/**
 * Receives the result of a task that succeeded.
 */
public interface OnSuccessListener<TResult> {
    void onSuccess(TResult result);
}
