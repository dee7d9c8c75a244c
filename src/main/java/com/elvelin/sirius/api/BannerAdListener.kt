/*
 * Banner ad callbacks with empty default bodies, so implementers override only the events they
 * need.
 */
package com.elvelin.sirius.api

public interface BannerAdListener {
    public fun onBannerAdLoaded(adInfo: AdInfo) {}

    public fun onBannerAdLoadFailed(error: LoadError) {}

    public fun onBannerAdShown(adInfo: AdInfo) {}

    /**
     * Unlike the other callbacks, adInfo may be null here.
     */
    public fun onBannerAdShowFailed(
        adInfo: AdInfo?,
        error: ShowError,
    ) {}

    public fun onBannerAdClicked(adInfo: AdInfo) {}

    public fun onBannerAdRevenue(adInfo: AdInfo) {}
}
