package com.google.android.gms.ads.nativead;

/**
 * Stand-in for a Google Mobile Ads native ad, which AdsManager names but never loads.
 */
public abstract class NativeAd {
}
