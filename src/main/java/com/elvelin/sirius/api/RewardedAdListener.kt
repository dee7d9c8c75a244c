package com.elvelin.sirius.api

/**
 * Rewarded ad lifecycle callbacks; "ready to show" is signaled via [onRewardedAdLoaded].
 */
interface RewardedAdListener {

    /** A new ad has been successfully loaded. */
    fun onRewardedAdLoaded(adInfo: AdInfo) {}

    /** An ad failed to load. */
    fun onRewardedAdLoadFailed(error: LoadError) {}

    /** The ad was displayed to the user. */
    fun onRewardedAdShown(adInfo: AdInfo) {}

    /** The ad failed to show. */
    fun onRewardedAdShowFailed(adInfo: AdInfo?, error: ShowError) {}

    /** A rewarded ad was clicked. */
    fun onRewardedAdClicked(adInfo: AdInfo) {}

    /** The user returned to the app from the ad. */
    fun onRewardedAdClosed(adInfo: AdInfo) {}

    /** The user earned the reward. */
    fun onRewardedAdRewardEarned(adInfo: AdInfo) {}

    /** Impression-level revenue data for the shown ad. */
    fun onRewardedAdRevenue(adInfo: AdInfo) {}
}
