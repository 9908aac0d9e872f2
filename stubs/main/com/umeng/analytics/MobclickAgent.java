package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

/**
 * Replacement for Umeng's session tracking, which can't reach its servers here: writes each pause
 * and resume to logcat.
 */
public final class MobclickAgent {
    static final String TAG = "MobclickAgent";

    public static void onResume(Context context) {
        Log.i(TAG, "onResume " + context.getClass().getSimpleName());
    }

    public static void onPause(Context context) {
        Log.i(TAG, "onPause " + context.getClass().getSimpleName());
    }
}
