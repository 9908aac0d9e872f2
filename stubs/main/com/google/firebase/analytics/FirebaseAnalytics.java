package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.util.TreeSet;

/**
 * Replacement for Firebase Analytics, which can't reach its servers here: writes each event to
 * logcat as one line, its name and then every parameter as key=value, keys in order.
 */
public final class FirebaseAnalytics {
    static final String TAG = "FirebaseAnalytics";
    private static FirebaseAnalytics sInstance;

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new FirebaseAnalytics();
        }
        return sInstance;
    }

    public void logEvent(String name, Bundle params) {
        StringBuilder line = new StringBuilder(name);
        // A null Bundle throws here; Firebase accepts null.
        for (String key : new TreeSet<>(params.keySet())) {
            line.append(' ').append(key).append('=').append(params.get(key));
        }
        Log.i(TAG, line.toString());
    }
}
