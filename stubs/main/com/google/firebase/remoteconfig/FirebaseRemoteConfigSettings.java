package com.google.firebase.remoteconfig;

/**
 * Replacement for Firebase Remote Config's settings. With no server there is no fetch to space
 * out, so the interval is taken and not kept.
 */
public final class FirebaseRemoteConfigSettings {
    public static final class Builder {
        public Builder setMinimumFetchIntervalInSeconds(long seconds) {
            return this;
        }

        public FirebaseRemoteConfigSettings build() {
            return new FirebaseRemoteConfigSettings();
        }
    }
}
