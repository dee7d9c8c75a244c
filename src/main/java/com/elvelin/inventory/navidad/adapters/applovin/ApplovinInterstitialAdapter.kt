/*
 * Loads and shows AppLovin interstitials through ApplovinProxy, with the adapter itself as
 * AppLovin's load, display, click and video listener. loadAd applies privacy settings and waits
 * for ApplovinInit; once the SDK is ready it requests an ad for the placement's zone. adReceived
 * stores the ad and showAd passes it to the proxy. The display, hide and load-failure callbacks
 * clear the ad, so each loaded ad is shown at most once. Outcomes go to the base class through its
 * invoke methods.
 */
package com.elvelin.inventory.navidad.adapters.applovin

import android.app.Activity
import com.applovin.sdk.AppLovinAd
import com.applovin.sdk.AppLovinAdClickListener
import com.applovin.sdk.AppLovinAdDisplayListener
import com.applovin.sdk.AppLovinAdLoadListener
import com.applovin.sdk.AppLovinAdVideoPlaybackListener
import com.elvelin.felis.base.logger.internal
import com.elvelin.inventory.api.adapter.errors.AdAdapterShowErrors
import com.elvelin.inventory.api.adapter.errors.AdShowError
import com.elvelin.inventory.navidad.AppServices
import com.elvelin.inventory.navidad.adapters.applovin.placements.ApplovinPlacementData
import com.elvelin.inventory.navidad.ads.interstitials.InterstitialBaseAdAdapter
import com.elvelin.inventory.navidad.core.adapters.AdAdapter
import com.elvelin.inventory.navidad.core.adapters.AdapterCreationContext
import com.elvelin.inventory.navidad.core.adapters.dispatcher.AdAdapterCallbackDispatcher
import timber.log.Timber

internal class ApplovinInterstitialAdapter(
    creationContext: AdapterCreationContext,
    appServices: AppServices,
    adAdapterCallbackDispatcher: AdAdapterCallbackDispatcher,
    private val applovinIbaConfigurator: ApplovinIbaConfigurator
) : InterstitialBaseAdAdapter(
    creationContext, appServices, adAdapterCallbackDispatcher
), AppLovinAdLoadListener, AppLovinAdDisplayListener, AppLovinAdClickListener,
    AppLovinAdVideoPlaybackListener {
    /**
     * A non-null value means showAd can proceed; it is set by adReceived and cleared on load
     * failure, display, hide and cleanup.
     */
    private var appLovinAd: AppLovinAd? = null
    /**
     * Supplies the sdkKey and zoneId used in loadAd.
     */
    private val adapterPlacements = ApplovinPlacementData.makeFrom(creationContext.common.placements)
    private val errorMapper = ApplovinErrorMapper()

    /**
     * Disabled only when isChildDirected returns true; false or null leaves the adapter enabled.
     */
    override val disabled: AdAdapter.DisableReason? get() {
        return if (appServices.privacyService.isChildDirected() == true) {
            AdAdapter.DisableReason.CHILD_DIRECTED
        } else {
            null
        }
    }

    override fun loadAd(activity: Activity) {
        log("loadAd() - Entry")
        // Privacy is applied on every load, before the SDK is started or reused.
        applovinIbaConfigurator.setApplovinPrivacy(appServices)
        // The success lambda runs later on the main thread once the SDK is ready, possibly after
        // loadAd has returned. Reaching the Exit log does not mean the ad request has been made.
        ApplovinInit.initialize(
            context = activity.applicationContext,
            sdkKey = adapterPlacements.sdkKey,
            isDevMode = appServices.developmentModeService.isDevMode,
            testAds = appServices.developmentModeService.showTestAds,
            success = {
                ApplovinProxy.loadInterstitialAd(activity, adapterPlacements.zoneId, this)
            }
        )

        log("loadAd() - Exit")
    }

    override fun showAd(activity: Activity) {
        log("showAd() - Entry")

        // Under the lock, a missing ad fails the show with AD_NOT_READY and stops before the proxy
        // is called.
        synchronized(this) {
            if (appLovinAd == null) {
                invokeAdShowFailed(
                    AdShowError(
                        AdAdapterShowErrors.AD_NOT_READY, "Applovin not ready to show interstitial ad."
                    )
                )
                log("showAd() - Exit")
                return
            }
        }

        // The proxy's boolean result decides the outcome: true reports the ad as shown, and false
        // reports an OTHER show error. This adapter is passed for every listener argument.
        if (ApplovinProxy.showInterstitialAd(
                activity, appLovinAd, this, this, this, this
            )
        ) {
            invokeAdShown()
        } else {
            log("AppLovinAd is null")
            invokeAdShowFailed(
                AdShowError(
                    AdAdapterShowErrors.OTHER, "Applovin interstital ad not set."
                )
            )
        }
        log("showAd() - Exit")
    }

    override fun cleanupAdapter() {
        log("cleanupAdapter() - Invoked")
        // After cleanup, showAd reports AD_NOT_READY until another ad is received.
        appLovinAd = null
    }

    override fun adReceived(ad: AppLovinAd) {
        log("adReceived() - Invoked")
        synchronized(this) {
            appLovinAd = ad
        }
        invokeAdLoaded()
    }

    /**
     * The integer code is turned into a string for errorMapper, which builds the load error.
     */
    override fun failedToReceiveAd(code: Int) {
        log("failedToReceiveAd() - Invoked")
        synchronized(this) {
            appLovinAd = null
        }
        invokeAdLoadFailed(errorMapper.mapError(code.toString(), "Failed to receive ad."))
    }

    /**
     * The playback callbacks are required by AppLovinAdVideoPlaybackListener and only log.
     */
    override fun videoPlaybackBegan(ad: AppLovinAd) {
        log("videoPlaybackBegan() - Invoked")
    }

    override fun videoPlaybackEnded(ad: AppLovinAd, percentPlayed: Double, fullyWatched: Boolean) {
        log("videoPlaybackEnded() - Invoked")
    }

    override fun adClicked(ad: AppLovinAd) {
        log("adClicked() - Invoked")
        invokeAdClicked()
    }

    /**
     * The ad is cleared after the shown callback, so the same ad cannot be passed to the proxy
     * again.
     */
    override fun adDisplayed(ad: AppLovinAd) {
        log("adDisplayed() - Invoked")
        invokeAdShownCallback()
        synchronized(this) {
            appLovinAd = null
        }
    }

    /**
     * Clears the ad before reporting the dismissal with true.
     */
    override fun adHidden(ad: AppLovinAd) {
        log("adHidden() - Invoked")
        synchronized(this) {
            appLovinAd = null
        }
        invokeAdDismissed(true)
    }

    private fun log(msg: String) {
        Timber.internal("applovin").d("[ApplovinInterstitialAdapter] $msg")
    }
}
