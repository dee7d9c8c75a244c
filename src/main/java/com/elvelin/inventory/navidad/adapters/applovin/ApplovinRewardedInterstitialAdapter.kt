/*
 * Fills a rewarded slot with a plain AppLovin interstitial, keeping the received AppLovinAd and
 * translating the SDK's callbacks into the base adapter's invoke calls. loadAd applies privacy,
 * initializes the SDK and requests an interstitial inside the init callback; adReceived stores the
 * ad, and showAd hands it to the proxy, which builds a new dialog to show it. The stored ad is
 * guarded by the adapter's monitor and is cleared on load failure, display, hide and cleanup, so
 * each show needs a fresh load. Every hide reports completion and then dismissal, because no
 * reward verification takes part.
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
import com.elvelin.inventory.navidad.ads.rewarded.RewardedBaseAdAdapter
import com.elvelin.inventory.navidad.core.adapters.AdAdapter
import com.elvelin.inventory.navidad.core.adapters.AdapterCreationContext
import com.elvelin.inventory.navidad.core.adapters.dispatcher.AdAdapterCallbackDispatcher
import timber.log.Timber

internal class ApplovinRewardedInterstitialAdapter(creationContext: AdapterCreationContext,
                                                   appServices: AppServices,
                                                   adAdapterCallbackDispatcher: AdAdapterCallbackDispatcher,
                                                   private val applovinIbaConfigurator: ApplovinIbaConfigurator)
    : RewardedBaseAdAdapter(creationContext, appServices, adAdapterCallbackDispatcher),
      AppLovinAdLoadListener, AppLovinAdDisplayListener, AppLovinAdClickListener,
      AppLovinAdVideoPlaybackListener {

    private val adapterPlacements = ApplovinPlacementData.makeFrom(creationContext.common.placements)
    private val errorMapper = ApplovinErrorMapper()

    /**
     * Set by adReceived and read by showAd; null means nothing is ready to show.
     */
    private var appLovinAd: AppLovinAd? = null

    override val disabled: AdAdapter.DisableReason? get() =
            if(appServices.privacyService.isChildDirected() == true) { AdAdapter.DisableReason.CHILD_DIRECTED } else { null }

    public override fun loadAd(activity: Activity) {
        log("loadAd() - Entry")

        applovinIbaConfigurator.setApplovinPrivacy(appServices)

        ApplovinInit.initialize(activity.applicationContext,
                                adapterPlacements.sdkKey,
                                appServices.developmentModeService.isDevMode,
                                appServices.developmentModeService.showTestAds) {
            // This only requests the ad; it arrives in adReceived through this adapter as the
            // listener.
            ApplovinProxy.loadInterstitialAd(activity, adapterPlacements.zoneId, this);
        }

        log("loadAd() - Exit")
    }

    override fun showAd(activity: Activity) {
        log("showAd() - Entry")

        // A null ad at this check fails with AD_NOT_READY; the field is read again for the show
        // call below, and a null there gives the OTHER error instead.
        synchronized(this) {
            val localRef = appLovinAd

            if (localRef == null) {
                invokeAdShowFailed(AdShowError(AdAdapterShowErrors.AD_NOT_READY, "Applovin not ready to show interstital ad."))

                log("showAd() - Exit")
                return
            }
        }

        val isProperAd = ApplovinProxy.showInterstitialAd(activity, appLovinAd, this, this, this, this)
        if(isProperAd) {
            // Reported when show is requested; the actual display arrives later in adDisplayed.
            invokeAdShown()
        } else {
            log("AppLovinAd is null")
            invokeAdShowFailed(AdShowError(AdAdapterShowErrors.OTHER, "Applovin interstital ad not set."))
        }

        log("showAd() - Exit")
    }

    override fun cleanupAdapter() {
        log("cleanupAdapter() - Invoked")

        // After this, showAd fails as not ready until the next load delivers an ad.
        appLovinAd = null
    }

    /*****************************************************************************************************************
    AdLoadListener
     *****************************************************************************************************************/
    override fun adReceived(ad: AppLovinAd?) {
        log("adReceived() - Invoked")

        synchronized(this) {
            // Replaces any earlier ad that was not shown.
            appLovinAd = ad
        }

        invokeAdLoaded()
    }

    override fun failedToReceiveAd(errorCode: Int) {
        log("failedToReceiveAd() - Invoked")

        synchronized(this) {
            // Clearing on failure stops an older ad from being shown after a failed reload.
            appLovinAd = null
        }

        invokeAdLoadFailed(errorMapper.mapError(errorCode.toString(), "Failed to receive ad."))
    }

    /*****************************************************************************************************************
    Ad DisplayListener
     *****************************************************************************************************************/
    override fun adClicked(ad: AppLovinAd?) {
        log("adClicked() - Invoked")

        invokeAdClicked()
    }

    override fun videoPlaybackBegan(ad: AppLovinAd?) {
        log("videoPlaybackBegan() - Invoked")
    }

    override fun videoPlaybackEnded(ad: AppLovinAd?, percentPlayed: Double, fullyWatched: Boolean) {
        log("videoPlaybackEnded() - Invoked")
    }

    override fun adDisplayed(ad: AppLovinAd?) {
        log("adDisplayed() - Invoked")

        invokeAdShownCallback()

        // The ad is dropped once displayed, so a second showAd needs a new load.
        synchronized(this) {
            appLovinAd = null
        }
    }

    override fun adHidden(ad: AppLovinAd?) {
        log("adHidden() - Invoked")

        synchronized(this) {
            appLovinAd = null
        }

        // Completion is reported on every hide because this path has no reward check; dismissal
        // follows it.
        invokeAdCompleted()
        invokeAdDismissed(true)
    }

    private fun log(msg: String) {
        Timber.internal("applovin").d("[ApplovinRewardedInterstitialAdapter] ${msg}")
    }

}
