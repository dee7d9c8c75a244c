/*
 * Stand-in: the ad that every load of the AppLovin MAX stand-in answers with (not an SDK type).
 */
package com.applovin.mediation.ads;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.sdk.AppLovinSdkUtils;

final class StandInMaxAd implements MaxAd {
    private final MaxAdFormat format;
    private final String adUnitId;

    StandInMaxAd(MaxAdFormat format, String adUnitId) {
        this.format = format;
        this.adUnitId = adUnitId;
    }

    /**
     * Fixed values: every ad reports 0.001 revenue with exact precision from AppLovin, whatever
     * its format or unit.
     */
    @Override public double getRevenue() { return 0.001; }
    @Override public String getRevenuePrecision() { return "exact"; }
    @Override public String getNetworkName() { return "AppLovin"; }
    @Override public String getCreativeId() { return "stand-in"; }
    @Override public String getAdReviewCreativeId() { return null; }
    @Override public String getDspName() { return null; }
    @Override public String getDspId() { return null; }
    @Override public MaxAdFormat getFormat() { return format; }
    @Override public AppLovinSdkUtils.Size getSize() { return format.getSize(); }
    @Override public String getPlacement() { return null; }
    @Override public String getNetworkPlacement() { return adUnitId; }
}
