package com.elvelin.sirius.api

import android.app.Activity
import android.app.Application

/**
 * Single entry point; ad getters return objects bound to one ad unit id each.
 */
public interface A11Api {
    public val publisherProvidedSignals: PublisherProvidedSignals
    public val privacy: Privacy

    /**
     * Three init overloads differ only in whether static config and host URLs are supplied.
     */
    public fun init(application: Application, appKey: String, staticConfig: String)

    public fun init(application: Application, appKey: String, staticConfig: String, hostUrls: List<String>)

    public fun init(application: Application, appKey: String, hostUrls: List<String>)

    /**
     * Sets whether the SDK should use test ads.
     *
     * @param enabled Whether to use test ads (true) or production ads (false)
     */
    public fun setTestAds(enabled: Boolean)

    /**
     * Sets the safe area to use for ads.
     *
     * @param mode The safe area mode to use.
     */
    public fun setSafeAreaMode(mode: SafeAreaMode)

    public fun addLogger(logger: Logger)

    public fun removeLogger(logger: Logger)

    /**
     * Needs an Activity because the menu is presented as UI over it.
     */
    public fun launchDebugMenu(activity: Activity)

    /**
     * Returns a banner bound to the given ad unit id.
     */
    public fun getBannerAd(adUnitId: String): BannerAd

    /**
     * Gets a [InterstitialAd] object bound to the given ad unit id.
     *
     * @param adUnitId the id of the ad unit
     */
    public fun getInterstitialAd(adUnitId: String): InterstitialAd

    /**
     * Gets a [MrecAd] object bound to the given ad unit id.
     *
     * @param adUnitId the id of the ad unit
     */
    public fun getMrecAd(adUnitId: String): MrecAd

    /**
     * Gets a [RewardedAd] object bound to the given ad unit id.
     *
     * @param adUnitId the id of the ad unit
     */
    public fun getRewardedAd(adUnitId: String): RewardedAd
}
