package com.google.android.gms.ads;

/**
 * Stand-in for a Google Mobile Ads request; a default one carries nothing.
 */
public final class AdRequest {
    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
