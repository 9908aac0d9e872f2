package com.safedk.android.utils;

import android.util.Log;

/**
 * Stand-in for SafeDK's logger: writes the message to logcat.
 */
public final class Logger {
    public static void d(String message) {
        Log.d("SafeDK", message);
    }
}
