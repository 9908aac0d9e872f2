package com.facebook.ads;

/**
 * Stand-in for the Facebook Audience Network's settings; no ad network is reached here.
 */
public final class AdSettings {
    /**
     * Ignored here, unlike Facebook's SDK, which applies the options.
     */
    public static void setDataProcessingOptions(String[] options) {
    }
}
