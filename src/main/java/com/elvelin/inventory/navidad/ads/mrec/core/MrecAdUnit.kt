/*
 * Wraps one MREC ad unit behind a public load/show API. It hands ad selection to the selector
 * controller and rendering to the display controller. Two private callback objects turn the
 * internal load and show events into lifecycle telemetry, log lines and calls on the app-supplied
 * listener. Each public entry point first gives the current activity to the selector, and load
 * also passes along the custom parameters as they stand at that moment. Listener calls are posted
 * to the main dispatcher through the app scope, so internal callbacks can arrive on any thread.
 */
package com.elvelin.inventory.navidad.ads.mrec.core

import android.app.Activity
import android.content.Context
import android.view.View

import com.elvelin.felis.base.logger.client
import com.elvelin.felis.base.logger.internal
import com.elvelin.inventory.api.AdCallbackParams
import com.elvelin.inventory.api.O7AdsLoadCallback
import com.elvelin.inventory.api.O7AdsShowCallback
import com.elvelin.inventory.api.a11.A11MrecSize
import com.elvelin.inventory.api.core.AdType
import com.elvelin.inventory.api.core.AdUnits
import com.elvelin.inventory.api.errors.SiriusError
import com.elvelin.inventory.navidad.a11.adapters.banner.view.A11ModalHostView
import com.elvelin.inventory.navidad.a11.telemetry.lifecycle.apiLifecycleEvent
import com.elvelin.inventory.navidad.a11.telemetry.lifecycle.LifecycleTelemetryService
import com.elvelin.inventory.navidad.ads.mrec.MrecAdDisplayController
import com.elvelin.inventory.navidad.ads.util.BestLoadedAdRelay
import com.elvelin.inventory.navidad.ads.util.toApiLoadFailReason
import com.elvelin.inventory.navidad.ads.util.toApiShowFailReason
import com.elvelin.inventory.navidad.ads.util.toLoadError
import com.elvelin.inventory.navidad.ads.util.toShowError
import com.elvelin.inventory.navidad.core.selection.AdSelectorController
import com.elvelin.inventory.navidad.core.yieldoptimizer.getFloorPrice
import com.elvelin.sirius.api.AdInfo
import com.elvelin.sirius.api.BestLoadedAdListener
import com.elvelin.sirius.api.MrecAdListener

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

import timber.log.Timber

class MrecAdUnit(
    override val adUnit: AdUnits,
    private val selectorController: AdSelectorController,
    private val displayController: MrecAdDisplayController,
    appContext: Context,
    private val appScope: CoroutineScope,
    private val mainDispatcher: CoroutineDispatcher,
    private val lifecycleTelemetry: LifecycleTelemetryService,
): AdType.Mrec {

    /**
     * Read inside the posted coroutine, not when the event fires, so whichever listener is set
     * when the main dispatcher runs the block is the one that receives the event.
     */
    override var listener: MrecAdListener? = null
    /**
     * Read again on every load: once for the floor price in telemetry, and once as a copy handed
     * to the selector.
     */
    override var customParameters: Map<String, Any>? = null

    private val bestLoadedAdRelay = BestLoadedAdRelay(appScope, mainDispatcher, selectorController)
    /**
     * Delegates to the relay's listener property, so assigning here sets the listener on the
     * relay, which reports best-loaded-ad changes from the selector.
     */
    override var bestLoadedAdListener: BestLoadedAdListener? by bestLoadedAdRelay::listener
    override val bestLoadedAd: AdInfo?
        get() = bestLoadedAdRelay.current

    /**
     * Launches a new coroutine per event on mainDispatcher, so the caller returns at once and
     * delivery happens later; if listener is null by then, the event is dropped.
     */
    private fun notifyListener(notify: MrecAdListener.() -> Unit) {
        appScope.launch(mainDispatcher) {
            listener?.apply(notify)
        }
    }

    /**
     * One host view per unit, sized once to the MREC size; show(activity) renders into this same
     * instance every time and exposes it as view.
     */
    private val mrecView = A11ModalHostView(appContext).apply {
        applyAdSize(adSize = A11MrecSize)
    }
    override val view: View
        get() = mrecView

    init {
        // Registers the selector as the display controller's show-lifecycle listener, so events
        // from displaying an ad reach the selector.
        displayController.adShowLifecycleListener = selectorController
    }

    /** @see AdType.Mrec.load */
    override fun load(activity: Activity) {
        // Emitted before any selection work starts; the floor price is taken from customParameters
        // and converted to Double, or is null when none is found.
        lifecycleTelemetry.emit(apiLifecycleEvent(
            eventId = "api-ad-load",
            adUnit = adUnit,
            externalFloorPrice = customParameters.getFloorPrice()?.toDouble(),
        ))
        log("load()")
        selectorController.setActivity(activity)
        // toMap gives a copy, so the selector keeps the parameters from this call even if
        // customParameters is reassigned or mutated afterwards.
        selectorController.setCustomParameters(customParameters?.toMap())
        // The selection call suspends, so it runs in a coroutine on appScope's own context and
        // load returns immediately; results come back only through o7LoadCallback.
        appScope.launch {
            selectorController.startSelectionWhenAppInStartedState(
                activity = activity,
                o7AdsLoadCallback = o7LoadCallback,
            )
        }
    }
    /** @see AdType.Mrec.show */
    override fun show(activity: Activity) {
        log("show()")
        selectorController.setActivity(activity)
        // Uses the unit's own host view and show callback, so results reach the listener through
        // o7ShowCallback.
        displayController.show(
            activity = activity,
            hostView = mrecView,
            o7AdsShowCallback = o7ShowCallback,
        )
    }

    /** Used only in tests. */
    @Deprecated("Used only in tests.")
    override suspend fun load(activity: Activity, o7AdsLoadCallback: O7AdsLoadCallback) {
        // Unlike load(activity), this overload suspends the caller, reports to the callback it is
        // given instead of the listener, and does not pass customParameters to the selector.
        lifecycleTelemetry.emit(apiLifecycleEvent(
            eventId = "api-ad-load",
            adUnit = adUnit,
            externalFloorPrice = customParameters.getFloorPrice()?.toDouble(),
        ))
        logInternalV("[internal] load()")
        selectorController.setActivity(activity)
        selectorController.startSelectionWhenAppInStartedState(
            activity = activity,
            o7AdsLoadCallback = o7AdsLoadCallback,
        )
    }

    /** Used only in tests. */
    @Deprecated("Used only in tests.")
    override fun show(hostView: A11ModalHostView, activity: Activity, o7AdsShowCallback: O7AdsShowCallback) {
        // The caller supplies both the host view and the callback, so mrecView and the listener
        // are bypassed.
        logInternalV("[internal] show()")
        selectorController.setActivity(activity)
        displayController.show(
            activity = activity,
            hostView = hostView,
            o7AdsShowCallback = o7AdsShowCallback,
        )
    }

    private fun log(log: String) {
        // Client-facing debug log tagged with the ad unit; logW and logInternalV differ only in
        // log level and in using the internal logger.
        Timber.client("api").d("[MRecApi] $adUnit $log")
    }

    private fun logW(log: String) {
        Timber.client("api").w("[MRecApi] $adUnit $log")
    }

    private fun logInternalV(log: String) {
        Timber.internal("api").v("[MRecApi] $adUnit $log")
    }

    private val o7LoadCallback = object : O7AdsLoadCallback {
        // Emits loaded telemetry with the full ad info and the selection and cacher ids, then
        // forwards the event to the listener.
        override fun onAdLoaded(adInfo: AdInfo, params: AdCallbackParams) {
            lifecycleTelemetry.emit(apiLifecycleEvent(
                eventId = "api-ad-loaded",
                adUnit = adUnit,
                adInfo = adInfo,
                includeAdInfo = true,
                selectionId = params.selectionId,
                cacherId = params.cacherId,
            ))
            log("onMrecAdLoaded $adInfo")
            notifyListener { onMrecAdLoaded(adInfo) }
        }
        override fun onAdLoadFailed(error: SiriusError) {
            lifecycleTelemetry.emit(apiLifecycleEvent(
                eventId = "api-ad-load-failed",
                adUnit = adUnit,
                failReason = error.toApiLoadFailReason()
            ))
            // Maps the internal error to the public load error type that the listener receives;
            // telemetry uses a separate fail-reason mapping of the same error.
            val e = error.toLoadError()
            log("onMrecAdLoadFailed $e")
            notifyListener { onMrecAdLoadFailed(e) }
        }
    }

    private val o7ShowCallback = object : O7AdsShowCallback {
        // Only logged internally; the listener has no will-show event.
        override fun onAdWillShow(adInfo: AdInfo) {
            logInternalV("[internal] onAdWillShow $adInfo")
        }
        override fun onAdShown(adInfo: AdInfo, params: AdCallbackParams) {
            lifecycleTelemetry.emit(apiLifecycleEvent(
                eventId = "api-ad-shown-callback",
                adUnit = adUnit,
                adInfo = adInfo,
                includeAdInfo = true,
                selectionId = params.selectionId,
                cacherId = params.cacherId,
            ))
            log("onMrecAdShown $adInfo")
            notifyListener { onMrecAdShown(adInfo) }
        }
        override fun onAdShowFailed(adInfo: AdInfo?, error: SiriusError, params: AdCallbackParams) {
            // Show failures are emitted with includeAdInfo = true, the same flag the loaded and shown
            // events carry.
            lifecycleTelemetry.emit(apiLifecycleEvent(
                eventId = "api-ad-show-failed",
                adUnit = adUnit,
                adInfo = adInfo,
                includeAdInfo = true,
                failReason = error.toApiShowFailReason(),
                selectionId = params.selectionId,
                cacherId = params.cacherId,
            ))
            // adInfo may be null here and is passed to the listener as is.
            val e = error.toShowError()
            log("onMrecAdShowFailed adInfo=$adInfo error=$e")
            notifyListener { onMrecAdShowFailed(adInfo, e) }
        }
        override fun onAdDismissed(adInfo: AdInfo, params: AdCallbackParams) {
            // Dismissal is only logged and is not forwarded to the listener.
            logInternalV("[internal] onAdDismissed adInfo=$adInfo")
        }
        override fun onAdClicked(adInfo: AdInfo, params: AdCallbackParams) {
            // Unlike the loaded, shown and revenue events, click telemetry does not set
            // includeAdInfo.
            lifecycleTelemetry.emit(apiLifecycleEvent(
                eventId = "api-ad-clicked",
                adUnit = adUnit,
                adInfo = adInfo,
                selectionId = params.selectionId,
                cacherId = params.cacherId,
            ))
            log("onMrecAdClicked $adInfo")
            notifyListener { onMrecAdClicked(adInfo) }
        }
        override fun onOfflineAdClicked(adUnits: AdUnits) {
            // Logged only, with no telemetry and no listener call.
            logInternalV("onOfflineAdClicked")
        }
        override fun onAdExpanded(adInfo: AdInfo, params: AdCallbackParams) {
            // Expand and collapse produce telemetry only; the listener is not notified of either.
            lifecycleTelemetry.emit(apiLifecycleEvent(
                eventId = "api-ad-expanded",
                adUnit = adUnit,
                adInfo = adInfo,
                selectionId = params.selectionId,
                cacherId = params.cacherId,
            ))
        }
        override fun onAdCollapsed(adInfo: AdInfo, params: AdCallbackParams) {
            lifecycleTelemetry.emit(apiLifecycleEvent(
                eventId = "api-ad-collapsed",
                adUnit = adUnit,
                adInfo = adInfo,
                selectionId = params.selectionId,
                cacherId = params.cacherId,
            ))
        }
        override fun onAdRevenue(adInfo: AdInfo, params: AdCallbackParams) {
            // Revenue is forwarded only when an impression value exists; for example, an ad whose
            // adImpressionValue is null produces just a warning log, with no telemetry event and
            // no onMrecAdRevenue call.
            if (adInfo.adImpressionValue == null) {
                logW("onMrecAdRevenue adImpressionValue is null!")
            } else {
                lifecycleTelemetry.emit(apiLifecycleEvent(
                    eventId = "api-ad-revenue",
                    adUnit = adUnit,
                    adInfo = adInfo,
                    includeAdInfo = true,
                    selectionId = params.selectionId,
                    cacherId = params.cacherId,
                ))
                log("onMrecAdRevenue $adInfo")
                notifyListener { onMrecAdRevenue(adInfo) }
            }
        }
    }
}
