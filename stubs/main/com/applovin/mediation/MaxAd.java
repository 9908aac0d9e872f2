package com.applovin.mediation;

/**
 * Stand-in for an AppLovin MAX ad as its listeners receive it; a blank ad has nothing to tell.
 */
public interface MaxAd {
}
