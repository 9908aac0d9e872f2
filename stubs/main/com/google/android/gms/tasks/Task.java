package com.google.android.gms.tasks;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/**
 * Replacement for a Google Play services task, here always one that has completed successfully
 * with its result. A listener is called with it, posted to the main looper.
 */
public final class Task<T> {
    private final T result;

    public Task(T result) {
        this.result = result;
    }

    public Task<T> addOnCompleteListener(Activity activity, OnCompleteListener<T> listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onComplete(this));
        return this;
    }

    public boolean isSuccessful() {
        return true;
    }

    public T getResult() {
        return result;
    }
}
