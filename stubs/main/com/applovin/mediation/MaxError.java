package com.applovin.mediation;

/**
 * Stand-in for an AppLovin MAX load or display error.
 */
public interface MaxError {
    String getMessage();
}
