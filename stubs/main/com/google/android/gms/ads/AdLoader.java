package com.google.android.gms.ads;

/**
 * Stand-in for Google Mobile Ads' native ad loader, which AdsManager names but never builds.
 */
public final class AdLoader {
}
