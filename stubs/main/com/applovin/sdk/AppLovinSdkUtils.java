package com.applovin.sdk;

import android.content.Context;

/**
 * Stand-in for AppLovin's SDK helpers: dp to pixels by the display's density, and an ad size.
 */
public final class AppLovinSdkUtils {
    public static int dpToPx(Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /** An ad's size in dp. */
    public static final class Size {
        private final int height;

        public Size(int height) {
            this.height = height;
        }

        public int getHeight() {
            return height;
        }
    }
}
