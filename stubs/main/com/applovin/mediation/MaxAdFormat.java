package com.applovin.mediation;

import android.content.Context;

import com.applovin.sdk.AppLovinSdkUtils;

/**
 * Stand-in for AppLovin MAX's ad formats: only the phone banner, 50 dp high.
 */
public final class MaxAdFormat {
    public static final MaxAdFormat BANNER = new MaxAdFormat(50);

    private final int heightDp;

    private MaxAdFormat(int heightDp) {
        this.heightDp = heightDp;
    }

    public AppLovinSdkUtils.Size getAdaptiveSize(Context context) {
        return new AppLovinSdkUtils.Size(heightDp);
    }
}
