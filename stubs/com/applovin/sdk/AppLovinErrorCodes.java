/*
 * Stand-in: the one AppLovin SDK error code the adapters name.
 */
package com.applovin.sdk;

public final class AppLovinErrorCodes {
    public static final int INCENTIVIZED_USER_CLOSED_VIDEO = -600;

    private AppLovinErrorCodes() {
    }
}
