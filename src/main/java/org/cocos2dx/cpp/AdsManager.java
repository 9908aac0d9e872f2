/*
 * Connects cocos2d-x native code to AppLovin MAX banner, interstitial and rewarded ads through a
 * lazily created singleton. The static jni entry points pass view and ad work to runOnUiThread. Ad
 * listeners turn SDK events into Config.State values, which are sent as delayed Handler messages
 * (INTERS_CALLBACK, VIDEO_CALLBACK, UPDATE_BANNER). The onHandler methods relay states to the
 * native callbacks on the GL thread. onInit must run first: it starts the SDK, and only its
 * completion creates and loads the interstitial and rewarded ads, while the banner is built on the
 * first showBannerAd. Failed interstitial and rewarded loads are retried with a growing delay kept
 * in per-format retry counters.
 */
package org.cocos2dx.cpp;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.mediation.ads.MaxAdView;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.applovin.mediation.ads.MaxRewardedAd;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;
import com.applovin.sdk.AppLovinSdkUtils;
import com.facebook.ads.AdSettings;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.nativead.NativeAd;

import java.util.concurrent.TimeUnit;

public class AdsManager extends ManagerHelper {
    private static AdsManager m_instance = null;
    /**
     * Synchronized so that concurrent first calls from different threads cannot create two
     * instances; once created, the instance is never replaced.
     */
    public synchronized static AdsManager Instance() {
        if (m_instance == null) {
            m_instance = new AdsManager();
        }

        return m_instance;
    }

    /**
     * Private, so Instance() is the only way to get the manager.
     */
    private AdsManager() {

    }

    /**
     * Every jni method that touches views or ad objects passes its work to runOnUiThread instead
     * of running it on the caller's thread, because Android views may only be changed on the UI
     * thread.
     */
    public static void jniHideBannerAd() {
        Instance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AdsManager.Instance().hideBannerAd();
            }
        });
    }

    public static void jniHideNativeAds(final boolean isHide) {
        Instance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AdsManager.Instance().hideNativeAds(isHide);
            }
        });
    }

    /**
     * Unlike the other jni entry points, this one answers synchronously on the calling thread. It
     * returns false until the SDK callback has created the rewarded ad and that ad reports ready.
     */
    public static boolean jniIsVideoReady() {
        return Instance().isVideoReady();
    }

    public static void jniShowBannerAd() {
        Instance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AdsManager.Instance().showBannerAd();
            }
        });
    }
    public static void jniShowInterAd() {
        Instance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AdsManager.Instance().showInterAd();
            }
        });
    }
    public static void jniShowNativeAds() {
        Instance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AdsManager.Instance().showNativeAds();
            }
        });
    }
    public static void jniShowVideoAd() {
        Instance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AdsManager.Instance().showVideoAd();
            }
        });
    }

    /**
     * Set by onPause and cleared by onResume.
     */
    boolean mPaused = false;
    public static final String TAG = "AdsManager";

    private int mInterState = Config.State.NONE;
    /**
     * Holds the previous rewarded event so that handleVideoState can tell a rewarded close from a
     * cancelled one.
     */
    private int mVideoState = Config.State.NONE;
    private int mBannerState = Config.State.NONE;
    private int mNativeState = Config.State.NONE;

    /**
     * Counts consecutive load failures per format; a successful load resets the count to 0, and
     * each failure lengthens the next retry delay.
     */
    private int mIntersRetry = 0;
    private int mVideoRetry = 0;
    private int mBannerRetry = 0;
    public void handleBannerState (int state) {
    }

    public void handleInterState(int state) {
        onInterCallback(state);
    }

    public void handleNativeState(int state) {
        mNativeState = state;
    }

    /**
     * ERROR is reported straight through, CLOSED is turned into SUCCESS or CANCEL, and other
     * states are only recorded. The state is stored after the switch so that the CLOSED case still
     * sees the previous event. A reward followed by a close gives SUCCESS; a close after LOADED or
     * SHOW gives CANCEL.
     */
    public void handleVideoState (int state) {
        switch (state){
            case Config.State.ERROR:
                onVideoCallback(state);
                break;
            case Config.State.CLOSED:
                // the reward arrives before the ad is closed
                if(mVideoState == Config.State.REWARDED){
                    onVideoCallback(Config.State.SUCCESS);
                }
                else {
                    onVideoCallback(Config.State.CANCEL);
                }
                break;
        }
        mVideoState = state;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        onLog(TAG,"onActivityResult");
    }

    /**
     * Schedules message what after 2^min(6, retry) seconds: retry 0 waits 1 s, retry 3 waits 8 s,
     * and any retry of 6 or more waits 64 s.
     */
    protected void onCache(int what, int retry) {
        Message msg = new Message();
        msg.what = what;
        sendDelayMsg(msg, TimeUnit.SECONDS.toMillis((long) Math.pow(2, Math.min(6, retry))));
    }

    @Override
    protected void onDestroy() {
        onLog(TAG,"onDestroy");
    }

    /**
     * Relays the interstitial state to native code on the GL thread; state is final so that the
     * Runnable can read it when it runs later.
     */
    public void onHandlerInterCallback(final int state) {
        onLog(TAG,"onHandlerInterCallback::" + state);
        runOnGLThread(new Runnable() {
            @Override
            public void run() {
                nativeInterCallback(state);
            }
        });
    }

    /**
     * Tells native code, on the GL thread, that a banner has loaded.
     */
    public void onHandlerUpdateBanner() {
        onLog(TAG,"onHandlerUpdateBanner::");
        runOnGLThread(new Runnable() {
            @Override
            public void run() {
                nativeUpdateBanner();
            }
        });
    }

    /**
     * Tells native code, on the GL thread, to update native ads.
     */
    public void onHandlerUpdateNative() {
        onLog(TAG,"onHandlerUpdateNative::");
        runOnGLThread(new Runnable() {
            @Override
            public void run() {
                nativeUpdateNative();
            }
        });
    }

    /**
     * Relays the rewarded-ad result to native code on the GL thread.
     */
    public void onHandlerVideoCallback(final int state) {
        onLog(TAG,"onHandlerVideoCallback::" + state);
        runOnGLThread(new Runnable() {
            @Override
            public void run() {
                nativeVideoCallback(state);
            }
        });
    }

    /**
     * Base initialization runs before the SDK setup in initAdsConfig.
     */
    @Override
    public void onInit(AppActivity activity) {
        super.onInit(activity);
        initAdsConfig();
    }

    /**
     * The Config.State result is passed to native code through arg1 after a 300 ms delay.
     */
    protected void onInterCallback(int state) {
        Message msg = new Message();
        msg.what = Config.Msg.INTERS_CALLBACK;
        msg.arg1 = state;
        sendDelayMsg(msg,300);
    }

    @Override
    protected void onPause() {
        mPaused = true;
        onLog(TAG,"onPause");
    }

    @Override
    protected void onResume() {
        // The paused flag is cleared before the doResume hook runs.
        mPaused = false;
        doResume();
    }

    /**
     * Same as onInterCallback. The state is SUCCESS, CANCEL or ERROR.
     */
    protected void onVideoCallback(int state) {
        Message msg = new Message();
        msg.what = Config.Msg.VIDEO_CALLBACK;
        msg.arg1 = state;
        sendDelayMsg(msg,300);
    }

    public static native void nativeFetchAdsCallback(final String adsValue);

    /**
     * These are implemented in native code; the callbacks receive Config.State values unchanged.
     */
    public static native void nativeInterCallback(int state);

    public static native void nativeUpdateBanner();

    public static native void nativeUpdateNative();

    public static native void nativeVideoCallback(int state);

    // config
    public static final String BANNER_ID = "YOUR_BANNER_AD_UNIT_ID";
    public static final String VIDEO_ID = "YOUR_REWARDED_AD_UNIT_ID";
    public static final String INTER_ID = "YOUR_INTERSTITIAL_AD_UNIT_ID";
    public static final String NATIVE_ID = "";

    // app lovin
    private MaxAdView mBannerAd;
    private MaxInterstitialAd mInterAd;
    private MaxRewardedAd mVideoAd;

    // admob
    AdLoader adLoader;
    NativeAd mNativeAds;
    View mNativeView;
    /**
     * Sets the MAX mediation provider before the SDK starts. Until the initialization callback
     * fires, no interstitial or rewarded ad exists, so isInterReady and isVideoReady return false
     * and show requests report ERROR.
     */
    void initAdsConfig(){
        AdSettings.setDataProcessingOptions(new String[] {});
        AppLovinSdk.getInstance(mActivity).setMediationProvider("max");
        AppLovinSdk.initializeSdk(mActivity, new AppLovinSdk.SdkInitializationListener() {
            @Override
            public void onSdkInitialized(final AppLovinSdkConfiguration configuration) {
                initInterAd();
                initVideoAd();
            }
        });
    }

    protected void doResume(){

    }

    /**
     * Creates, places and starts loading the banner once; later calls do nothing while mBannerAd
     * is set, and the result is always true.
     */
    boolean initBannerAd(){
        if(mBannerAd == null) {
            mBannerAd = new MaxAdView(BANNER_ID, mActivity);
            mBannerAd.setListener(mBannerListener);
            // Uses 0.8 of the adaptive banner height in dp before converting it to pixels: for
            // example, a 50 dp adaptive height gives 40 dp. The view spans the full width, is
            // pinned bottom-centre and is added to the activity's content view.
            double height = MaxAdFormat.BANNER.getAdaptiveSize(mActivity).getHeight() * 0.8;
            int heightPx = AppLovinSdkUtils.dpToPx( mActivity, (int) height );
            FrameLayout.LayoutParams layout = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, heightPx);
            layout.gravity = Gravity.BOTTOM | Gravity.CENTER;
            mBannerAd.setLayoutParams(layout);
            mBannerAd.setExtraParameter( "adaptive_banner", "true" );
            ((ViewGroup) mActivity.findViewById(android.R.id.content)).addView(mBannerAd);
            mBannerAd.loadAd();
        }
        return true;
    }

    void loadBannerAd(){
    }

    /**
     * Builds the banner on first use, then shows it and restarts automatic refresh; the second
     * null check guards these calls after initBannerAd.
     */
    protected void showBannerAd(){
        onLog(TAG,"showBannerAd::");
        if(mBannerAd == null) {
            initBannerAd();
        }
        if(mBannerAd != null) {
            mBannerAd.setVisibility(View.VISIBLE);
            mBannerAd.startAutoRefresh();
        }
    }

    /**
     * Hides the banner and stops its refresh, with the extra parameter set just before
     * stopAutoRefresh. Does nothing if the banner was never created.
     */
    protected void hideBannerAd(){
        onLog(TAG,"hideBannerAd::");
        if(mBannerAd != null) {
            mBannerAd.setVisibility(View.GONE);
            mBannerAd.setExtraParameter("allow_pause_auto_refresh_immediately", "true");
            mBannerAd.stopAutoRefresh();
        }
    }

    /**
     * Only a successful load does more than log: it posts UPDATE_BANNER. Banner load failures are
     * logged and not retried here.
     */
    final MaxAdViewAdListener mBannerListener = new MaxAdViewAdListener() {
        @Override
        public void onAdExpanded(final MaxAd ad) {onLog(TAG,"banner onAdExpanded");}
        @Override
        public void onAdCollapsed(final MaxAd ad) {
            onLog(TAG,"banner onAdCollapsed");
        }
        @Override
        public void onAdLoaded(final MaxAd ad) {
            onLog(TAG,"banner onAdLoaded");
            sendMsg(Config.Msg.UPDATE_BANNER);
        }
        @Override
        public void onAdDisplayed(final MaxAd ad) {onLog(TAG,"banner onAdDisplayed");}
        @Override
        public void onAdHidden(final MaxAd ad) {onLog(TAG,"banner onAdHidden");}
        @Override
        public void onAdClicked(final MaxAd ad) {onLog(TAG,"banner onAdClicked");}
        @Override
        public void onAdLoadFailed(final String adUnitId, final MaxError error) {
            onLog(TAG,"banner onAdLoadFailed::" + error.getMessage());
        }
        @Override
        public void onAdDisplayFailed(final MaxAd ad, final MaxError error) {onLog(TAG,"banner onAdDisplayFailed");}
    };

    /**
     * The listener is attached before the first load so that the load's result reaches
     * mIntersListener.
     */
    protected void initInterAd(){
        if(mInterAd == null) {
            mInterAd = new MaxInterstitialAd(INTER_ID, mActivity);
            mInterAd.setListener(mIntersListener);
            loadInterAd();
        }
    }

    /**
     * Requires mInterAd to exist; it is only called from initInterAd after creation and from
     * listener callbacks of that ad.
     */
    protected void loadInterAd(){
        mInterAd.loadAd();
    }

    public boolean isInterReady () {
        return mInterAd != null && mInterAd.isReady();
    }

    /**
     * When no interstitial is ready, native code still gets an answer: ERROR is sent through
     * onInterCallback and false is returned.
     */
    protected boolean showInterAd(){
        if(isInterReady()){
            mInterAd.showAd();
            onLog(TAG,"showInterAd");
            return true;
        }
        else {
            onLog(TAG,"The interstitial ad wasn't ready yet.");
            onInterCallback(Config.State.ERROR);
        }
        return false;
    }

    final MaxAdListener mIntersListener = new MaxAdListener() {
        @Override
        public void onAdLoaded(final MaxAd ad) {
            // Reset so that the next failure starts again at a 2 s delay.
            mIntersRetry = 0;
            onLog(TAG,"inters onAdLoaded");
        }
        @Override
        public void onAdDisplayed(final MaxAd ad) {onLog(TAG,"inters onAdDisplayed");}
        @Override
        public void onAdClicked(final MaxAd ad) {onLog(TAG,"inters onAdClicked");}
        @Override
        public void onAdHidden(final MaxAd ad) {
            onLog(TAG,"inters onAdHidden");
            // The next interstitial starts loading before CLOSED is reported, so one is being
            // fetched while native code resumes.
            loadInterAd();
            handleInterState(Config.State.CLOSED);
        }
        @Override
        public void onAdLoadFailed(final String adUnitId, final MaxError error) {
            onLog(TAG,"inters onAdLoadFailed::" + adUnitId + "ERROR::" +error.getMessage());
            // Worked delays: the first failure waits 2 s, the second 4 s, the fifth 32 s, and the
            // sixth and later 64 s. The counter keeps growing, but the exponent stops at 6.
            mIntersRetry++;
            // exponential backoff, capped at 64 seconds
            long delay = TimeUnit.SECONDS.toMillis((long) Math.pow(2, Math.min(6, mIntersRetry)));
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadInterAd();
                }
            }, delay);
        }
        @Override
        public void onAdDisplayFailed(final MaxAd ad, final MaxError error) {
            onLog(TAG,"inters onAdDisplayFailed::ERROR::" + error.getMessage());
            // A failed display also starts a new load and reports ERROR, so native code is not
            // left waiting.
            mInterAd.loadAd();
            handleInterState(Config.State.ERROR);
        }
    };

    /**
     * Creates the rewarded ad, attaches its listener and loads it once; later calls do nothing.
     */
    void initVideoAd(){
        if(mVideoAd == null) {
            mVideoAd = MaxRewardedAd.getInstance(VIDEO_ID, mActivity);
            mVideoAd.setListener(mVideoListener);
            mVideoAd.loadAd();
        }
    }
    void loadVideoAd(){
    }

    public boolean isVideoReady(){
        return mVideoAd != null && mVideoAd.isReady();
    }

    /**
     * Same fallback as showInterAd: without a ready ad, the caller gets ERROR through
     * onVideoCallback.
     */
    protected boolean showVideoAd(){
        if(isVideoReady()){
            mVideoAd.showAd();
            return true;
        } else  {
            onVideoCallback(Config.State.ERROR);
        }
        return false;
    }

    final MaxRewardedAdListener mVideoListener = new MaxRewardedAdListener() {
        @Override
        public void onUserRewarded(final MaxAd ad, final MaxReward reward) {
            onLog(TAG,"reward onUserRewarded");
            // Recorded as REWARDED so that the later CLOSED from onAdHidden becomes SUCCESS.
            handleVideoState(Config.State.REWARDED);
        }
        @Override
        public void onRewardedVideoStarted(final MaxAd ad) {onLog(TAG,"reward onRewardedVideoStarted");}
        @Override
        public void onRewardedVideoCompleted(final MaxAd ad) {onLog(TAG,"reward onRewardedVideoCompleted");}
        @Override
        public void onAdLoaded(final MaxAd ad) {
            // Resetting here makes the next failure wait 2 s again.
            mVideoRetry = 0;
            onLog(TAG,"reward onAdLoaded");
            handleVideoState(Config.State.LOADED);
        }
        @Override
        public void onAdDisplayed(final MaxAd ad) {
            onLog(TAG,"reward onAdDisplayed");
            handleVideoState(Config.State.SHOW);
        }
        @Override
        public void onAdHidden(final MaxAd ad) {
            onLog(TAG,"reward onAdHidden");
            // The next rewarded ad is requested before handleVideoState turns CLOSED into SUCCESS
            // or CANCEL.
            mVideoAd.loadAd();
            handleVideoState(Config.State.CLOSED);
        }
        @Override
        public void onAdClicked(final MaxAd ad) {onLog(TAG,"reward onAdClicked");}
        @Override
        public void onAdLoadFailed(final String adUnitId, final MaxError error) {
            onLog(TAG,"reward onAdLoadFailed::" + error.getMessage());
            // Same backoff as the interstitial: 2 s, 4 s, 8 s and so on, reaching 64 s from the
            // sixth consecutive failure.
            mVideoRetry++;
            // exponential backoff, capped at 64 seconds
            long delay = TimeUnit.SECONDS.toMillis((long) Math.pow(2, Math.min(6, mVideoRetry)));
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    mVideoAd.loadAd();
                }
            }, delay);
        }
        @Override
        public void onAdDisplayFailed(final MaxAd ad, final MaxError error) {
            onLog(TAG,"reward onAdDisplayFailed::" + error.getMessage());
            // ERROR passes through handleVideoState straight to onVideoCallback.
            mVideoAd.loadAd();
            handleVideoState(Config.State.ERROR);
        }
    };

    void initNativeAds(){

    }

    /**
     * Builds a default AdMob request with no extras.
     */
    protected AdRequest createAdRequest(){
        return new AdRequest.Builder().build();
    }

    void loadNativeAds(){
    }

    protected void showNativeAds(){
    }

    protected void hideNativeAds(boolean isHide){
    }
}
