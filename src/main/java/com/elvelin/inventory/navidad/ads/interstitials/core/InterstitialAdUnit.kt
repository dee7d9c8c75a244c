/*
 * Turns an ad selector and a fullpage display controller into one interstitial ad unit with two
 * ways in. The public load and show report through the InterstitialAdListener, while the internal
 * suspend load and the callback show report only to the callback the caller passes. For public
 * calls, private callback objects emit a lifecycle telemetry event, log, and then forward each
 * result to the listener on the main dispatcher. Every load and show first hands the activity to
 * the selector, and the best loaded ad is read and observed through a relay built on the same
 * selector.
 */
package com.elvelin.inventory.navidad.ads.interstitials.core

import android.app.Activity

import com.elvelin.felis.base.logger.client
import com.elvelin.felis.base.logger.`internal`
import com.elvelin.inventory.api.AdCallbackParams
import com.elvelin.inventory.api.O7AdsLoadCallback
import com.elvelin.inventory.api.O7AdsShowCallback
import com.elvelin.inventory.api.core.AdType
import com.elvelin.inventory.api.core.AdUnits
import com.elvelin.inventory.api.errors.SiriusError
import com.elvelin.inventory.navidad.a11.telemetry.lifecycle.apiLifecycleEvent
import com.elvelin.inventory.navidad.a11.telemetry.lifecycle.LifecycleTelemetryService
import com.elvelin.inventory.navidad.ads.util.BestLoadedAdRelay
import com.elvelin.inventory.navidad.ads.util.toApiLoadFailReason
import com.elvelin.inventory.navidad.ads.util.toApiShowFailReason
import com.elvelin.inventory.navidad.ads.util.toLoadError
import com.elvelin.inventory.navidad.ads.util.toShowError
import com.elvelin.inventory.navidad.core.display.FullpageAdDisplayController
import com.elvelin.inventory.navidad.core.selection.AdSelectorController
import com.elvelin.inventory.navidad.core.yieldoptimizer.getFloorPrice
import com.elvelin.sirius.api.AdInfo
import com.elvelin.sirius.api.BestLoadedAdListener
import com.elvelin.sirius.api.InterstitialAdListener

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

import timber.log.Timber

/**
 * The display controller's show-lifecycle listener is set to the selector when the instance is
 * built, so shows made here keep the selector informed.
 */
internal class InterstitialAdUnit(
    override val adUnit: AdUnits,
    private val selectorController: AdSelectorController,
    private val displayController: FullpageAdDisplayController,
    private val appScope: CoroutineScope,
    private val mainDispatcher: CoroutineDispatcher,
    private val lifecycleTelemetry: LifecycleTelemetryService
) : AdType.Interstitial {

    /**
     * Read when each notification runs on the main dispatcher, not when the event arrives, so a
     * listener swapped or cleared in between decides who hears it; null drops the event.
     */
    override var listener: InterstitialAdListener? = null
    /**
     * Read on each load for the floor price, and passed to the selector as a toMap snapshot by the
     * public load only.
     */
    override var customParameters: Map<String, Any>? = null

    /**
     * Shares this unit's scope, main dispatcher and selector, so best-loaded-ad updates come from
     * the same selection state that load drives.
     */
    private val bestLoadedAdRelay = BestLoadedAdRelay(appScope, mainDispatcher, selectorController)
    /**
     * Has no storage of its own; getting or setting goes straight to the relay's listener.
     */
    override var bestLoadedAdListener: BestLoadedAdListener?
        get() = bestLoadedAdRelay.listener
        set(value) { bestLoadedAdRelay.listener = value }
    override val bestLoadedAd: AdInfo? get() = bestLoadedAdRelay.current

    init {
        // Plain assignment, so it replaces whatever show-lifecycle listener the display controller
        // had before.
        displayController.adShowLifecycleListener = selectorController
    }

    override fun load(activity: Activity) {
        // Null when no floor price is present in customParameters, and the telemetry event then
        // carries a null externalFloorPrice.
        val floorPrice = customParameters.getFloorPrice()
        lifecycleTelemetry.emit(
            apiLifecycleEvent(
                eventId = "api-ad-load",
                adUnit = adUnit,
                externalFloorPrice = floorPrice?.toDouble(),
            )
        )
        log("load()")
        // Set before selection starts so that the selector works against the activity of this
        // call.
        selectorController.setActivity(activity)
        selectorController.setCustomParameters(customParameters?.toMap())
        // Launched on appScope so this call returns at once; the outcome arrives later through
        // o7LoadCallback.
        appScope.launch {
            selectorController.startSelectionWhenAppInStartedState(activity, o7LoadCallback)
        }
    }

    override fun show(activity: Activity) {
        log("show()")
        selectorController.setActivity(activity)
        displayController.show(activity, o7ShowCallback)
    }

    /**
     * Selection runs in the caller's coroutine, and its outcome goes only to the given callback,
     * not to listener or its telemetry events.
     */
    override suspend fun load(activity: Activity, o7AdsLoadCallback: O7AdsLoadCallback) {
        val floorPrice = customParameters.getFloorPrice()
        lifecycleTelemetry.emit(
            apiLifecycleEvent(
                eventId = "api-ad-load",
                adUnit = adUnit,
                externalFloorPrice = floorPrice?.toDouble(),
            )
        )
        logInternalV("[internal] load()")
        selectorController.setActivity(activity)
        selectorController.startSelectionWhenAppInStartedState(activity, o7AdsLoadCallback)
    }

    /**
     * Show events go only to the given callback; listener is not notified and the api-ad-*
     * telemetry in o7ShowCallback is not emitted.
     */
    override fun show(activity: Activity, o7AdsShowCallback: O7AdsShowCallback) {
        logInternalV("[internal] show()")
        selectorController.setActivity(activity)
        displayController.show(activity, o7AdsShowCallback)
    }

    /**
     * Helper for notifying [listener] on [mainDispatcher] within [appScope].
     */
    private fun notifyListener(notify: InterstitialAdListener.() -> Unit) {
        // Each notification is its own coroutine on the main dispatcher, so listener code runs on
        // that dispatcher whatever thread the callback came in on.
        appScope.launch(mainDispatcher) {
            listener?.notify()
        }
    }

    /**
     * Initialized in declaration order after the init block, so it must not be used from init; the
     * load and show methods run only after construction and see it set.
     */
    private val o7LoadCallback = object : O7AdsLoadCallback {
        override fun onAdLoaded(adInfo: AdInfo, params: AdCallbackParams) {
            lifecycleTelemetry.emit(
                apiLifecycleEvent(
                    eventId = "api-ad-loaded",
                    adUnit = adUnit,
                    adInfo = adInfo,
                    includeAdInfo = true,
                    selectionId = params.selectionId,
                    cacherId = params.cacherId,
                )
            )
            log("onInterstitialAdLoaded adInfo=$adInfo")
            notifyListener { onInterstitialAdLoaded(adInfo) }
        }

        // The same error is turned into a telemetry fail reason and, separately, into the load
        // error that the listener gets.
        override fun onAdLoadFailed(error: SiriusError) {
            lifecycleTelemetry.emit(
                apiLifecycleEvent(
                    eventId = "api-ad-load-failed",
                    adUnit = adUnit,
                    failReason = error.toApiLoadFailReason(),
                )
            )
            val loadError = error.toLoadError()
            log("onInterstitialAdLoadFailed error=$loadError")
            notifyListener { onInterstitialAdLoadFailed(loadError) }
        }
    }

    private val o7ShowCallback = object : O7AdsShowCallback {
        // Only logged; the listener has no will-show notification.
        override fun onAdWillShow(adInfo: AdInfo) {
            logInternalV("[internal] onAdWillShow adInfo=$adInfo")
        }

        override fun onAdShown(adInfo: AdInfo, params: AdCallbackParams) {
            lifecycleTelemetry.emit(
                apiLifecycleEvent(
                    eventId = "api-ad-shown-callback",
                    adUnit = adUnit,
                    adInfo = adInfo,
                    includeAdInfo = true,
                    selectionId = params.selectionId,
                    cacherId = params.cacherId,
                )
            )
            log("onInterstitialAdShown adInfo=$adInfo")
            notifyListener { onInterstitialAdShown(adInfo) }
        }

        // The adInfo may be null here, and the listener gets that nullable value with the
        // converted show error.
        override fun onAdShowFailed(
            adInfo: AdInfo?,
            error: SiriusError,
            params: AdCallbackParams
        ) {
            // Emitted with includeAdInfo = true even though the show failed. The failure is carried in
            // failReason.
            lifecycleTelemetry.emit(
                apiLifecycleEvent(
                    eventId = "api-ad-show-failed",
                    adUnit = adUnit,
                    adInfo = adInfo,
                    failReason = error.toApiShowFailReason(),
                    includeAdInfo = true,
                    selectionId = params.selectionId,
                    cacherId = params.cacherId,
                )
            )
            val showError = error.toShowError()
            log("onInterstitialAdShowFailed adInfo=$adInfo, error=$showError")
            notifyListener { onInterstitialAdShowFailed(adInfo, showError) }
        }

        // Unlike loaded, shown and revenue, this event does not set includeAdInfo, and the
        // listener learns of it as onInterstitialAdClosed.
        override fun onAdDismissed(adInfo: AdInfo, params: AdCallbackParams) {
            lifecycleTelemetry.emit(
                apiLifecycleEvent(
                    eventId = "api-ad-closed",
                    adUnit = adUnit,
                    adInfo = adInfo,
                    selectionId = params.selectionId,
                    cacherId = params.cacherId,
                )
            )
            log("onInterstitialAdClosed adInfo=$adInfo")
            notifyListener { onInterstitialAdClosed(adInfo) }
        }

        // Clicks are sent without includeAdInfo, the same as the dismissed event.
        override fun onAdClicked(adInfo: AdInfo, params: AdCallbackParams) {
            lifecycleTelemetry.emit(
                apiLifecycleEvent(
                    eventId = "api-ad-clicked",
                    adUnit = adUnit,
                    adInfo = adInfo,
                    selectionId = params.selectionId,
                    cacherId = params.cacherId,
                )
            )
            log("onInterstitialAdClicked $adInfo")
            notifyListener { onInterstitialAdClicked(adInfo) }
        }

        // Only logged; offline clicks reach neither telemetry nor listener.
        override fun onOfflineAdClicked(adUnits: AdUnits) {
            logInternalV("[internal] onOfflineAdClicked $adUnits")
        }

        override fun onAdRevenue(adInfo: AdInfo, params: AdCallbackParams) {
            // A revenue event with no impression value is dropped after a warning: no telemetry is
            // emitted and the listener is not told.
            if (adInfo.adImpressionValue == null) {
                logW("onInterstitialAdRevenue adImpressionValue is null!")
                return
            }
            lifecycleTelemetry.emit(
                apiLifecycleEvent(
                    eventId = "api-ad-revenue",
                    adUnit = adUnit,
                    adInfo = adInfo,
                    includeAdInfo = true,
                    selectionId = params.selectionId,
                    cacherId = params.cacherId,
                )
            )
            log("onInterstitialAdRevenue $adInfo")
            notifyListener { onInterstitialAdRevenue(adInfo) }
        }
    }

    /**
     * Each log line is prefixed with the ad unit so lines from several units can be told apart.
     */
    private fun log(log: String) {
        Timber.client("api").d("[InterstitialApi] $adUnit $log")
    }

    private fun logW(log: String) {
        Timber.client("api").w("[InterstitialApi] $adUnit $log")
    }

    /**
     * Internal events go to the internal logger at verbose level, apart from the client debug and
     * warning lines above.
     */
    private fun logInternalV(log: String) {
        Timber.`internal`("api").v("[InterstitialApi] $adUnit $log")
    }
}
