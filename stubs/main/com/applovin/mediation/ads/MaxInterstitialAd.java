package com.applovin.mediation.ads;

import android.app.Activity;

import com.applovin.mediation.MaxAdListener;

/**
 * Stand-in for AppLovin MAX's interstitial ad: a blank ad, shown and hidden at once.
 */
public class MaxInterstitialAd extends FullscreenAd {
    /**
     * The ad unit id is ignored here, unlike MAX, which loads for it.
     */
    public MaxInterstitialAd(String adUnitId, Activity activity) {
    }

    public void setListener(MaxAdListener listener) {
        listen(listener);
    }
}
