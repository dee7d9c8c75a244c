package com.elvelin.sirius.api

/**
 * Interstitial ad lifecycle callbacks; "ready to show" is signaled via [onInterstitialAdLoaded].
 */
interface InterstitialAdListener {

    /** A new ad has been successfully loaded. */
    fun onInterstitialAdLoaded(adInfo: AdInfo) {}

    /** An ad failed to load. */
    fun onInterstitialAdLoadFailed(error: LoadError) {}

    /** The ad was displayed to the user. */
    fun onInterstitialAdShown(adInfo: AdInfo) {}

    /** The ad failed to show. */
    fun onInterstitialAdShowFailed(adInfo: AdInfo?, error: ShowError) {}

    /** An interstitial was clicked. */
    fun onInterstitialAdClicked(adInfo: AdInfo) {}

    /** The user returned to the app from the ad. */
    fun onInterstitialAdClosed(adInfo: AdInfo) {}

    /** Impression-level revenue data for the shown ad. */
    fun onInterstitialAdRevenue(adInfo: AdInfo) {}
}
