/*
 * Shows a rewarded ad through AppLovin's incentivized interstitial and turns the SDK's load,
 * display, click, video and reward callbacks into the base adapter's invoke calls. loadAd applies
 * privacy settings, initializes the SDK with the placement's key and preloads inside the init
 * callback, storing the returned interstitial; showAd reports ready only if that stored object is
 * ready. Two flags, cleared at every show, record the server's reward verification and the end of
 * video playback, and adHidden reports completion only when both are set. The adapter is disabled
 * while the privacy service says the user is child directed.
 */
package com.elvelin.inventory.navidad.adapters.applovin

import android.app.Activity
import com.applovin.adview.AppLovinIncentivizedInterstitial
import com.applovin.sdk.AppLovinAd
import com.applovin.sdk.AppLovinAdClickListener
import com.applovin.sdk.AppLovinAdDisplayListener
import com.applovin.sdk.AppLovinAdLoadListener
import com.applovin.sdk.AppLovinAdRewardListener
import com.applovin.sdk.AppLovinAdVideoPlaybackListener
import com.applovin.sdk.AppLovinErrorCodes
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

internal class ApplovinRewardedAdapter(creationContext: AdapterCreationContext,
                                       appServices: AppServices,
                                       adAdapterCallbackDispatcher: AdAdapterCallbackDispatcher,
                                       private val applovinIbaConfigurator: ApplovinIbaConfigurator)
    : RewardedBaseAdAdapter(creationContext, appServices, adAdapterCallbackDispatcher),
      AppLovinAdLoadListener, AppLovinAdDisplayListener, AppLovinAdClickListener,
      AppLovinAdRewardListener, AppLovinAdVideoPlaybackListener {

    /**
     * Sdk key and zone id come from the creation context's placements; a blank zone id leads the
     * proxy to the default incentivized interstitial.
     */
    private val adapterPlacements = ApplovinPlacementData.makeFrom(creationContext.common.placements)
    private val errorMapper = ApplovinErrorMapper()

    private var appLovinIncentivizedInterstitial: AppLovinIncentivizedInterstitial? = null

    /**
     * Set only by userRewardVerified.
     */
    private var gotReward = false
    /**
     * Set when video playback ends, and cleared again when validation fails with the
     * user-closed-video code.
     */
    private var isUserRewardVerified = false;

    /**
     * A null answer from isChildDirected counts as not child directed, because only an explicit
     * true disables the adapter.
     */
    override val disabled: AdAdapter.DisableReason? get() =
            if(appServices.privacyService.isChildDirected() == true) { AdAdapter.DisableReason.CHILD_DIRECTED } else { null }

    override fun loadAd(activity: Activity) {
        log("loadAd() - Entry")

        // Privacy is applied on every load, before the SDK is initialized and before any request
        // is made.
        applovinIbaConfigurator.setApplovinPrivacy(appServices)

        ApplovinInit.initialize(activity.applicationContext,
                                adapterPlacements.sdkKey,
                                appServices.developmentModeService.isDevMode,
                                appServices.developmentModeService.showTestAds) {
            // Runs in the initialization callback, so the request waits for the SDK; the new
            // interstitial replaces any earlier one, and the result reaches adReceived or
            // failedToReceiveAd.
            appLovinIncentivizedInterstitial = ApplovinProxy.loadRewardedAd(activity, adapterPlacements.zoneId, this);
        }

        log("loadAd() - Exit")
    }

    override fun showAd(activity: Activity) {
        log("showAd() - Entry")

        // Both flags are cleared before each show so that callbacks from an earlier ad cannot mark
        // this one as completed.
        isUserRewardVerified = false
        gotReward = false
        if(ApplovinProxy.isReadyRewardedAd(appLovinIncentivizedInterstitial)) {
            ApplovinProxy.showRewardedAd(activity, appLovinIncentivizedInterstitial, this, this, this, this);

            // invokeAdShown fires as soon as show is requested; the SDK's actual display later
            // triggers invokeAdShownCallback in adDisplayed.
            invokeAdShown()
        } else {
            log("AppLovinIncentivizedInterstitial is null")
            invokeAdShowFailed(AdShowError(AdAdapterShowErrors.AD_NOT_READY, "Applovin not ready to show rewarded ad."))
        }

        log("showAd() - Exit")
    }

    override fun cleanupAdapter() {
        log("cleanupAdapter() - Invoked")

        // After this, showAd reports not ready until another load stores a new interstitial.
        appLovinIncentivizedInterstitial = null
    }

    /*****************************************************************************************************************
    AdLoadListener
     *****************************************************************************************************************/
    override fun adReceived(ad: AppLovinAd?) {
        log("adReceived() - Invoked")

        invokeAdLoaded()
    }

    override fun failedToReceiveAd(errorCode: Int) {
        log("failedToReceiveAd() - Invoked")

        // The numeric SDK code is passed to the mapper as text.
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
        isUserRewardVerified = true
    }

    override fun adDisplayed(ad: AppLovinAd?) {
        invokeAdShownCallback()

        log("adDisplayed() - Invoked")
    }

    override fun adHidden(ad: AppLovinAd?) {
        log("adHidden() - Invoked")

        // Both flags must be set at hide time; for example, a verified reward followed by a
        // user-closed validation failure leaves isUserRewardVerified false, so only the dismissal
        // is reported.
        if(gotReward && isUserRewardVerified) {
            invokeAdCompleted()
        }

        // Dismissal is reported on every hide, whether or not completion was.
        invokeAdDismissed(true)
    }

    /*****************************************************************************************************************
    Reward Listener
     *****************************************************************************************************************/
    override fun userRewardVerified(ad: AppLovinAd?, response: MutableMap<String, String>?) {
        log("userRewardVerified() - Invoked")

        gotReward = true
    }

    /**
     * Over-quota and rejected responses only log and leave gotReward unchanged, so on their own
     * they never lead to completion.
     */
    override fun userOverQuota(ad: AppLovinAd?, response: MutableMap<String, String>?) {
        log("userOverQuota() - Invoked")
    }

    override fun userRewardRejected(ad: AppLovinAd?, response: MutableMap<String, String>?) {
        log("userRewardRejected() - Invoked")
    }

    /**
     * Only the user-closed-video code changes state; any other code is logged and both flags stay
     * as they are.
     */
    override fun validationRequestFailed(ad: AppLovinAd?, errorCode: Int) {
        when(errorCode) {
            AppLovinErrorCodes.INCENTIVIZED_USER_CLOSED_VIDEO -> {
                log("validationRequestFailed() - Error = UserClosedVideo")
                isUserRewardVerified = false
            }

            else -> {
                log("validationRequestFailed() - Error = errorNum[${errorCode}]")
            }
        }
    }

    /**
     * Every message goes to the "applovin" internal logger, prefixed with the class name.
     */
    private fun log(msg: String) {
        Timber.internal("applovin").d("[ApplovinRewardedAdapter] ${msg}")
    }

}
