/*
 * Exposes one process-wide object that implements the SDK interface by handing every member to a
 * single runtime instance, made when the object is first initialized. The object keeps no other
 * state and adds no checks or call ordering of its own, so any such rules come from the runtime
 * behind it.
 */
package com.elvelin.sirius.sdk

import android.app.Activity
import android.app.Application
import com.elvelin.sirius.api.A11Api
import com.elvelin.sirius.api.BannerAd
import com.elvelin.sirius.api.InterstitialAd
import com.elvelin.sirius.api.Logger
import com.elvelin.sirius.api.MrecAd
import com.elvelin.sirius.api.Privacy
import com.elvelin.sirius.api.PublisherProvidedSignals
import com.elvelin.sirius.api.RewardedAd
import com.elvelin.sirius.api.SafeAreaMode

/**
 * Public entry point of the SDK. Every call is forwarded to the runtime
 * created by [createA11Api].
 */
object A11 : A11Api {
    /**
     * Built once, during the object's lazy initialization on first access, so every caller shares
     * this one runtime; an exception from the factory surfaces on that first access.
     */
    private val delegate = createA11Api()

    /**
     * The three init overloads differ only in whether they pass host URLs, static config or both;
     * each passes its arguments unchanged to the matching runtime overload.
     */
    override fun init(application: Application, appKey: String, hostUrls: List<String>) =
        delegate.init(application, appKey, hostUrls)

    override fun init(
        application: Application,
        appKey: String,
        staticConfig: String,
        hostUrls: List<String>,
    ) = delegate.init(application, appKey, staticConfig, hostUrls)

    override fun init(application: Application, appKey: String, staticConfig: String) =
        delegate.init(application, appKey, staticConfig)

    override fun getBannerAd(adUnitId: String): BannerAd = delegate.getBannerAd(adUnitId)

    override fun getMrecAd(adUnitId: String): MrecAd = delegate.getMrecAd(adUnitId)

    override fun getInterstitialAd(adUnitId: String): InterstitialAd =
        delegate.getInterstitialAd(adUnitId)

    override fun getRewardedAd(adUnitId: String): RewardedAd =
        delegate.getRewardedAd(adUnitId)

    /**
     * Custom getter reads the runtime's value on each access instead of caching it here.
     */
    override val privacy: Privacy get() = delegate.privacy

    override val publisherProvidedSignals: PublisherProvidedSignals
        get() = delegate.publisherProvidedSignals

    override fun setSafeAreaMode(mode: SafeAreaMode) = delegate.setSafeAreaMode(mode)

    override fun setTestAds(enabled: Boolean) = delegate.setTestAds(enabled)

    override fun launchDebugMenu(activity: Activity) = delegate.launchDebugMenu(activity)

    override fun addLogger(logger: Logger) = delegate.addLogger(logger)

    override fun removeLogger(logger: Logger) = delegate.removeLogger(logger)
}
