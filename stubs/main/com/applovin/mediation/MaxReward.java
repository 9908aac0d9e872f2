package com.applovin.mediation;

/**
 * Stand-in for the reward AppLovin MAX grants for a rewarded ad watched to the end.
 */
public interface MaxReward {
}
