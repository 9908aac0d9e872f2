package org.cocos2dx.cpp;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the native game: Robolectric shadows of the native* callbacks of AdsManager and
 * IapManager, registered in robolectric.properties. Each call is printed as one line, its name and
 * arguments separated by single spaces, and kept in calls.
 */
public final class NativeGame {
    public static final List<String> calls = new ArrayList<>();

    static void call(Object... parts) {
        StringBuilder line = new StringBuilder();
        for (Object part : parts) {
            line.append(line.length() == 0 ? "" : " ").append(part);
        }
        System.out.println(line);
        calls.add(line.toString());
    }

    @Implements(AdsManager.class)
    public static class Ads {
        @Implementation
        protected static void nativeFetchAdsCallback(String adsValue) {
            call("nativeFetchAdsCallback", adsValue);
        }

        @Implementation
        protected static void nativeInterCallback(int state) {
            call("nativeInterCallback", state);
        }

        @Implementation
        protected static void nativeUpdateBanner() {
            call("nativeUpdateBanner");
        }

        @Implementation
        protected static void nativeUpdateNative() {
            call("nativeUpdateNative");
        }

        @Implementation
        protected static void nativeVideoCallback(int state) {
            call("nativeVideoCallback", state);
        }
    }

    @Implements(IapManager.class)
    public static class Iap {
        @Implementation
        protected static void nativePurchaseCallback(String sku, int status, String msg) {
            call("nativePurchaseCallback", sku, status, msg);
        }
    }
}
