package com.umeng.analytics.game;

import android.content.Context;
import android.util.Log;

/**
 * Replacement for Umeng's game analytics, which can't reach its servers here: writes each level
 * event to logcat.
 */
public final class UMGameAgent {
    static final String TAG = "UMGameAgent";

    public static void init(Context context) {
        Log.i(TAG, "init " + context.getPackageName());
    }

    public static void startLevel(String level) {
        Log.i(TAG, "startLevel " + level);
    }

    public static void finishLevel(String level) {
        Log.i(TAG, "finishLevel " + level);
    }

    public static void failLevel(String level) {
        Log.i(TAG, "failLevel " + level);
    }
}
