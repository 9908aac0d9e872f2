package com.safedk.android.internal;

import android.content.Context;

/**
 * Stand-in for SafeDK's start hook, which watches the app's ad SDKs. Nothing is watched here.
 */
public final class DexBridge {
    public static void appClassOnCreateBefore(Context context) {
    }
}
