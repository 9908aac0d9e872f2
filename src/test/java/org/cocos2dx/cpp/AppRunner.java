package org.cocos2dx.cpp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/**
 * The start, not a test: `mvn -q test -Dtest=AppRunner` starts the app under Robolectric, shows
 * logcat, and plays the native game's part once. Each native callback is printed as it arrives.
 */
@RunWith(RobolectricTestRunner.class)
public class AppRunner {
    @Test
    public void run() {
        // Logcat goes to standard output so the run can be followed.
        ShadowLog.stream = System.out;
        ActivityController<AppActivity> controller = Robolectric.buildActivity(AppActivity.class).setup();
        settle();
        AdsManager.jniShowBannerAd();
        settle();
        AdsManager.jniShowInterAd();
        settle();
        System.out.println("jniIsVideoReady " + AdsManager.jniIsVideoReady());
        AdsManager.jniShowVideoAd();
        settle();
        RemoteManager.jniFetchAdsConfig();
        settle();
        IapManager.jniOnPay(IapManager.INAPP_SKUS[0]);
        settle();
        StatsManager.jniStatsLevelState(0, 1);
        settle();
        StatsManager.jniStatsGame(1, 0, "N");
        settle();
        // Pausing and destroying makes the managers' shutdown logs print as well.
        controller.pause().stop().destroy();
    }

    /** Runs what is posted, the ads' 300 ms callbacks included. */
    private static void settle() {
        // 1000 ms is well past the 300 ms ad callback delay.
        AppHarness.idleFor(1000);
    }
}
