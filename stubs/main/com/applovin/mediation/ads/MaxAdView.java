package com.applovin.mediation.ads;

import android.content.Context;
import android.view.View;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdViewAdListener;

/**
 * Stand-in for AppLovin MAX's banner view: a blank view. loadAd reports it loaded, posted to the
 * main looper as the SDK answers later; there is no refresh to start or stop.
 */
public class MaxAdView extends View {
    private MaxAdViewAdListener listener;

    public MaxAdView(String adUnitId, Context context) {
        super(context);
    }

    public void setListener(MaxAdViewAdListener listener) {
        this.listener = listener;
    }

    /**
     * Extra parameters are ignored in this stub, unlike MAX, which applies them to the ad.
     */
    public void setExtraParameter(String key, String value) {
    }

    public void loadAd() {
        FullscreenAd.post(() -> listener.onAdLoaded(new MaxAd() {
        }));
    }

    public void startAutoRefresh() {
    }

    public void stopAutoRefresh() {
    }
}
