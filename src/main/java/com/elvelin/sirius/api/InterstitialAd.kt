package com.elvelin.sirius.api

import android.app.Activity

/** Full-screen interstitial ad. */
interface InterstitialAd {
    /**
     * Receives lifecycle callbacks; readiness to show arrives as onInterstitialAdLoaded.
     */
    var listener: InterstitialAdListener?

    var bestLoadedAdListener: BestLoadedAdListener?
    val bestLoadedAd: AdInfo?

    var customParameters: Map<String, Any>?

    /** Start loading. */
    fun load(activity: Activity)

    /** Present the loaded ad. */
    fun show(activity: Activity)
}
