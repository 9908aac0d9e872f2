package com.google.android.gms.tasks;

import androidx.annotation.NonNull;

/**
 * Replacement for Google Play services' listener of a completed task.
 */
public interface OnCompleteListener<T> {
    void onComplete(@NonNull Task<T> task);
}
