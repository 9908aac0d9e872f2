/*
 * The tests drive AdsManager through its static jni entry points and its load and display
 * listeners under Robolectric, then read NativeGame.calls to see what reached the native side. The
 * callbacks travel through the activity's main-looper Handler. Each test therefore runs the looper
 * before it asserts, for 300 ms where the callbacks are delayed.
 */
package org.cocos2dx.cpp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxAdView;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class AdsManagerTest extends AppHarness {
    /**
     * MaxError has one method, so a lambda can supply its message.
     */
    private static final MaxError NO_FILL = () -> "No fill";

    @Test
    public void bannerShowsAtTheBottomAndHides() {
        AdsManager.jniShowBannerAd();
        idle();
        MaxAdView banner = onlyBanner();
        assertEquals(View.VISIBLE, banner.getVisibility());
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) banner.getLayoutParams();
        assertEquals(Gravity.BOTTOM | Gravity.CENTER, params.gravity);
        // The banner's expected height is 40 dp, converted to pixels at the test display's density
        // and rounded.
        assertEquals(Math.round(40 * activity.getResources().getDisplayMetrics().density), params.height);
        // Showing the banner also tells the native side once, through nativeUpdateBanner.
        assertEquals(List.of("nativeUpdateBanner"), NativeGame.calls);

        AdsManager.jniHideBannerAd();
        idle();
        assertEquals(View.GONE, banner.getVisibility());
        AdsManager.jniShowBannerAd();
        idle();
        // Showing again after hiding reuses the same view instead of adding a second one;
        // onlyBanner also fails unless exactly one MaxAdView is present.
        assertSame(banner, onlyBanner());
        assertEquals(View.VISIBLE, banner.getVisibility());
    }

    @Test
    public void interstitialReportsClosedOrNotReady() {
        AdsManager.jniShowInterAd();
        // the shown ad is not ready again until it has been hidden and loaded
        AdsManager.jniShowInterAd();
        idleFor(300);
        assertEquals(List.of("nativeInterCallback 4", "nativeInterCallback 17"), NativeGame.calls);
        // By the end of the 300 ms the interstitial reports ready again.
        assertTrue(AdsManager.Instance().isInterReady());
    }

    @Test
    public void rewardedVideoReportsSuccessOrNotReady() {
        assertTrue(AdsManager.jniIsVideoReady());
        AdsManager.jniShowVideoAd();
        AdsManager.jniShowVideoAd();
        idleFor(300);
        assertEquals(List.of("nativeVideoCallback 4", "nativeVideoCallback 1"), NativeGame.calls);
        assertTrue(AdsManager.jniIsVideoReady());
    }

    @Test
    public void videoSucceedsOnlyWhenRewardedBeforeClosed() {
        AdsManager ads = AdsManager.Instance();
        // handleVideoState is driven directly. SHOW, REWARDED, CLOSED makes one round and is
        // expected to report 1; the second round, SHOW then CLOSED with no REWARDED, is expected
        // to report 3.
        ads.handleVideoState(Config.State.SHOW);
        ads.handleVideoState(Config.State.REWARDED);
        ads.handleVideoState(Config.State.CLOSED);
        ads.handleVideoState(Config.State.SHOW);
        ads.handleVideoState(Config.State.CLOSED);
        idleFor(300);
        assertEquals(List.of("nativeVideoCallback 1", "nativeVideoCallback 3"), NativeGame.calls);
    }

    @Test
    public void loadFailureRetriesAfterBackoff() {
        AdsManager ads = AdsManager.Instance();
        // The test calls the listener as the SDK would, without loading anything; the retry lands
        // on the main looper as a delayed task.
        ads.mIntersListener.onAdLoadFailed(AdsManager.INTER_ID, NO_FILL);
        assertEquals(2000, nextTaskDelay());
        idleFor(2000);
        // the retried load succeeded, so the backoff starts again at 2 s
        ads.mIntersListener.onAdLoadFailed(AdsManager.INTER_ID, NO_FILL);
        assertEquals(2000, nextTaskDelay());

        // two failures in a row wait 2 s, then 4 s
        ads.mVideoListener.onAdLoadFailed(AdsManager.VIDEO_ID, NO_FILL);
        ads.mVideoListener.onAdLoadFailed(AdsManager.VIDEO_ID, NO_FILL);
        idleFor(2000);
        // The retry from the second failure was scheduled 4000 ms out, so after the 2000 ms idle
        // it is still pending, 2000 ms ahead.
        assertEquals(2000, nextTaskDelay());
    }

    @Test
    public void displayFailureReportsError() {
        AdsManager ads = AdsManager.Instance();
        // A display failure with a null ad still reaches the native side, once through each
        // callback.
        ads.mIntersListener.onAdDisplayFailed(null, NO_FILL);
        ads.mVideoListener.onAdDisplayFailed(null, NO_FILL);
        idleFor(300);
        assertEquals(List.of("nativeInterCallback 4", "nativeVideoCallback 4"), NativeGame.calls);
    }

    /**
     * Collects each MaxAdView directly under the content view and fails unless there is exactly
     * one.
     */
    private MaxAdView onlyBanner() {
        ViewGroup content = activity.findViewById(android.R.id.content);
        List<MaxAdView> banners = new ArrayList<>();
        for (int i = 0; i < content.getChildCount(); i++) {
            if (content.getChildAt(i) instanceof MaxAdView) {
                banners.add((MaxAdView) content.getChildAt(i));
            }
        }
        assertEquals(1, banners.size());
        return banners.get(0);
    }

    private static long nextTaskDelay() {
        // The paused main looper gives the next task's uptime; subtracting the current uptime
        // gives its delay in ms, for example 2000 right after a load failure.
        return shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().toMillis() - SystemClock.uptimeMillis();
    }
}
