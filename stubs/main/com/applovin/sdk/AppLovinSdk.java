/*
 * Posts an empty configuration as initialised without setting anything up, unlike AppLovin's SDK.
 */
package com.applovin.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for AppLovin's SDK, an ad service: it reports itself initialised, and its ads are
 * blank.
 */
public final class AppLovinSdk {
    private static AppLovinSdk sInstance;

    public static synchronized AppLovinSdk getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new AppLovinSdk();
        }
        return sInstance;
    }

    public void setMediationProvider(String provider) {
    }

    public static void initializeSdk(Context context, SdkInitializationListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onSdkInitialized(new AppLovinSdkConfiguration()));
    }

    public interface SdkInitializationListener {
        void onSdkInitialized(AppLovinSdkConfiguration configuration);
    }
}
