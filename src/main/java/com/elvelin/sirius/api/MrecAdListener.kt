package com.elvelin.sirius.api

/** MREC lifecycle callbacks. */
interface MrecAdListener {

    /** A new ad has been successfully loaded. */
    fun onMrecAdLoaded(adInfo: AdInfo) {}

    /** An ad failed to load. */
    fun onMrecAdLoadFailed(error: LoadError) {}

    /** The ad was displayed to the user. */
    fun onMrecAdShown(adInfo: AdInfo) {}

    /** The ad failed to show. */
    fun onMrecAdShowFailed(adInfo: AdInfo?, error: ShowError) {}

    /** An MREC was clicked. */
    fun onMrecAdClicked(adInfo: AdInfo) {}

    /** Impression-level revenue data for the shown ad. */
    fun onMrecAdRevenue(adInfo: AdInfo) {}
}
