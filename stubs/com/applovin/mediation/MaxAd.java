/*
 * Stand-in: the AppLovin MAX ad description, the members the adapters read.
 */
package com.applovin.mediation;

import com.applovin.sdk.AppLovinSdkUtils;

public interface MaxAd {
    double getRevenue();

    String getRevenuePrecision();

    String getNetworkName();

    String getCreativeId();

    String getAdReviewCreativeId();

    String getDspName();

    String getDspId();

    MaxAdFormat getFormat();

    AppLovinSdkUtils.Size getSize();

    String getPlacement();

    String getNetworkPlacement();
}
