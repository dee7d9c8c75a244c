/*
 * Stand-in: the AppLovin SDK's ad object (com.applovin.sdk.AppLovinAd), no members are called.
 * The real SDK is not served by any registry; loads of the stand-in answer with a StandInAd.
 */
package com.applovin.sdk;

public interface AppLovinAd {
}
