package com.applovin.mediation.ads;

import android.os.Handler;
import android.os.Looper;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;

/**
 * Stand-in for what AppLovin MAX's full-screen ads share: loadAd makes a blank ad ready, and
 * showAd shows a ready one once, until it loads again. Every listener call is posted to the main
 * looper, as the SDK answers later.
 */
abstract class FullscreenAd {
    final MaxAd ad = new MaxAd() {
    };
    private MaxAdListener listener;
    private boolean ready;

    void listen(MaxAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        post(() -> {
            ready = true;
            listener.onAdLoaded(ad);
        });
    }

    public boolean isReady() {
        return ready;
    }

    public void showAd() {
        if (!ready) {
            return;
        }
        ready = false;
        post(() -> {
            listener.onAdDisplayed(ad);
            onWatched();
            listener.onAdHidden(ad);
        });
    }

    /** What happens while the ad is on screen, before it is hidden. */
    void onWatched() {
    }

    static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
