package com.umeng.commonsdk;

import android.content.Context;
import android.util.Log;

/**
 * Replacement for Umeng's SDK setup, which can't reach its servers here: writes what it was given
 * to logcat.
 */
public final class UMConfigure {
    public static final int DEVICE_TYPE_PHONE = 1;
    static final String TAG = "UMConfigure";

    public static void init(Context context, String appKey, String channel, int deviceType, String pushSecret) {
        Log.i(TAG, "init " + appKey + " " + channel + " " + deviceType + " " + pushSecret);
    }

    public static void setLogEnabled(boolean enabled) {
        Log.i(TAG, "setLogEnabled " + enabled);
    }
}
