// Stand-in for OnCompleteListener from Google Play services (com.google.android.gms.tasks), which
// has no host here.
package com.google.android.gms.tasks;

/**
 * Receives a task once it has finished, successfully or not.
 */
public interface OnCompleteListener<TResult> {
    void onComplete(Task<TResult> task);
}
