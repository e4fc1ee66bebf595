// Stand-in for Tasks from Google Play services (com.google.android.gms.tasks), which has no host
// here: makes the finished tasks that the other stand-ins return.
package com.google.android.gms.tasks;

/**
 * Factories for finished tasks.
 */
public final class Tasks {
    private Tasks() {
    }

    /**
     * A task that succeeded with {@code result}.
     */
    public static <TResult> Task<TResult> forResult(TResult result) {
        return new Task<>(result, null);
    }

    /**
     * A task that failed with {@code exception}.
     */
    public static <TResult> Task<TResult> forException(Exception exception) {
        return new Task<>(null, exception);
    }
}
