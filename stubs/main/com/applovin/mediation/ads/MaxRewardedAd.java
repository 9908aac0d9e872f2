package com.applovin.mediation.ads;

import android.app.Activity;

import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for AppLovin MAX's rewarded ad, one instance per ad unit id: a blank ad that the
 * viewer watches to the end, so each show grants the reward before the ad is hidden.
 */
public class MaxRewardedAd extends FullscreenAd {
    private static final Map<String, MaxRewardedAd> sInstances = new HashMap<>();
    private MaxRewardedAdListener listener;

    private MaxRewardedAd() {
    }

    public static synchronized MaxRewardedAd getInstance(String adUnitId, Activity activity) {
        return sInstances.computeIfAbsent(adUnitId, id -> new MaxRewardedAd());
    }

    public void setListener(MaxRewardedAdListener listener) {
        this.listener = listener;
        listen(listener);
    }

    @Override
    void onWatched() {
        listener.onUserRewarded(ad, new MaxReward() {
        });
    }
}
