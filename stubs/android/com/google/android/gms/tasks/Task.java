// Stand-in for Task from Google Play services (com.google.android.gms.tasks), which has no host
// here: a finished result or failure whose listeners are called on the main thread. Written in
// Java, like the original, so Kotlin callers see platform types in the listeners.
package com.google.android.gms.tasks;

import android.os.Handler;
import android.os.Looper;

/**
 * The result of an operation that has already finished, either with a result or with an
 * exception. Every listener is posted to the main looper, also when it is added after the end.
 * These tasks are never cancelled.
 */
public final class Task<TResult> {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private final TResult result;
    private final Exception exception;

    Task(TResult result, Exception exception) {
        this.result = result;
        this.exception = exception;
    }

    /**
     * Calls the listener with the result if the task succeeded.
     */
    public Task<TResult> addOnSuccessListener(final OnSuccessListener<? super TResult> listener) {
        if (exception == null) {
            MAIN.post(() -> listener.onSuccess(result));
        }
        return this;
    }

    /**
     * Calls the listener with the exception if the task failed.
     */
    public Task<TResult> addOnFailureListener(final OnFailureListener listener) {
        if (exception != null) {
            MAIN.post(() -> listener.onFailure(exception));
        }
        return this;
    }

    /**
     * Kept for the callers; never called, as these tasks are never cancelled.
     */
    public Task<TResult> addOnCanceledListener(OnCanceledListener listener) {
        return this;
    }

    /**
     * Calls the listener with this task, whether it succeeded or failed.
     */
    public Task<TResult> addOnCompleteListener(final OnCompleteListener<TResult> listener) {
        MAIN.post(() -> listener.onComplete(this));
        return this;
    }

    /**
     * Returns the result, throws the failure if it is an {@code exceptionType}, and otherwise throws
     * a RuntimeException wrapping the failure.
     */
    public <X extends Throwable> TResult getResult(Class<X> exceptionType) throws X {
        if (exception != null) {
            if (exceptionType.isInstance(exception)) {
                throw exceptionType.cast(exception);
            }
            throw new RuntimeException(exception);
        }
        return result;
    }
}
