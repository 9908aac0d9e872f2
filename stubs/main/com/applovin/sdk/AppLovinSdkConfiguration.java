package com.applovin.sdk;

/**
 * Stand-in for the configuration AppLovin's SDK reports once initialised; it holds nothing here.
 */
public final class AppLovinSdkConfiguration {
}
