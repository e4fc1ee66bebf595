// Stand-in for OnCanceledListener from Google Play services (com.google.android.gms.tasks), which
// has no host here.
package com.google.android.gms.tasks;

/**
 * Told when a task is cancelled.
 */
public interface OnCanceledListener {
    void onCanceled();
}
