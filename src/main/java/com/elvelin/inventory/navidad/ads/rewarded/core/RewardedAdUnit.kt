/*
 * Exposes one rewarded ad unit through the public API. Each load or show hands the activity to the
 * selector controller, while shows go to the full-page display controller. The public overloads
 * pass two private callback objects, which emit a lifecycle telemetry event, log, and forward each
 * outcome to `listener` on the main dispatcher. The internal overloads take caller-supplied
 * callbacks instead, so `listener` hears nothing from them. The selector controller is shared by
 * both paths, by the best-loaded-ad relay, and by the display controller, which reports show
 * lifecycle to it.
 */
package com.elvelin.inventory.navidad.ads.rewarded.core

import android.app.Activity
import com.elvelin.felis.base.logger.client
import com.elvelin.felis.base.logger.internal
import com.elvelin.inventory.api.AdCallbackParams
import com.elvelin.inventory.api.O7AdsLoadCallback
import com.elvelin.inventory.api.O7AdsShowCallback
import com.elvelin.inventory.api.core.AdType
import com.elvelin.inventory.api.core.AdUnits
import com.elvelin.inventory.api.errors.SiriusError
import com.elvelin.inventory.navidad.a11.telemetry.lifecycle.LifecycleTelemetryService
import com.elvelin.inventory.navidad.a11.telemetry.lifecycle.apiLifecycleEvent
import com.elvelin.inventory.navidad.ads.util.BestLoadedAdRelay
import com.elvelin.inventory.navidad.ads.util.toApiLoadFailReason
import com.elvelin.inventory.navidad.ads.util.toApiShowFailReason
import com.elvelin.inventory.navidad.ads.util.toLoadError
import com.elvelin.inventory.navidad.ads.util.toShowError
import com.elvelin.inventory.navidad.core.display.FullpageAdDisplayController
import com.elvelin.inventory.navidad.core.yieldoptimizer.getFloorPrice
import com.elvelin.sirius.api.AdInfo
import com.elvelin.sirius.api.BestLoadedAdListener
import com.elvelin.sirius.api.RewardedAdListener
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import timber.log.Timber

internal class RewardedAdUnit constructor(
    override val adUnit: AdUnits,
    private val selectorController: RewardedAdSelectorController,
    private val displayController: FullpageAdDisplayController,
    private val appScope: CoroutineScope,
    private val mainDispatcher: CoroutineDispatcher,
    private val lifecycleTelemetry: LifecycleTelemetryService,
) : AdType.Rewarded {

    /**
     * Built from the same selector controller, so `bestLoadedAdListener` and `bestLoadedAd` below
     * simply read and write the relay's state rather than holding their own.
     */
    private val bestLoadedAdRelay = BestLoadedAdRelay(
        appScope = appScope,
        mainDispatcher = mainDispatcher,
        selectorController = selectorController,
    )

    init {
        // Set once at construction, so the selector controller hears show lifecycle from the
        // display controller. Any listener the display controller held before is replaced.
        displayController.adShowLifecycleListener = selectorController
    }

    /**
     * Read inside the launched coroutine, not when the event fires. A listener set or cleared
     * between the event and its dispatch decides who gets it, and null drops the event silently.
     */
    override var listener: RewardedAdListener? = null

    override var bestLoadedAdListener: BestLoadedAdListener?
        get() = bestLoadedAdRelay.listener
        set(value) {
            bestLoadedAdRelay.listener = value
        }

    override val bestLoadedAd: AdInfo?
        get() = bestLoadedAdRelay.current

    /**
     * Only read during the public `load(activity)`. Its floor price goes into telemetry, and a
     * `toMap()` snapshot goes to the selector, so later edits to the map do not reach a load
     * already started.
     */
    override var customParameters: Map<String, Any>? = null

    // Delivers the callback to the current listener on the main dispatcher.
    private fun notifyListener(notify: (RewardedAdListener) -> Unit) {
        // Events from any thread reach the listener on `mainDispatcher`, and always
        // asynchronously, after the callback method has returned.
        appScope.launch(mainDispatcher) {
            listener?.let { listener -> notify(listener) }
        }
    }

    private val o7LoadCallback = object : O7AdsLoadCallback {
        // Telemetry includes the ad info plus the selection and cacher ids from `params`, so one
        // load can be matched to its later show events.
        override fun onAdLoaded(adInfo: AdInfo, params: AdCallbackParams) {
            lifecycleTelemetry.emit(
                apiLifecycleEvent(
                    eventId = "api-ad-loaded",
                    adUnit = adUnit,
                    adInfo = adInfo,
                    includeAdInfo = true,
                    selectionId = params.selectionId,
                    cacherId = params.cacherId,
                ),
            )
            log("onRewardedAdLoaded adInfo=$adInfo")
            notifyListener { it.onRewardedAdLoaded(adInfo) }
        }

        // A failed load has no `AdInfo`, so telemetry carries only the unit and a fail reason. The
        // same `SiriusError` is mapped twice: to an API reason for telemetry and to a load error
        // for the listener.
        override fun onAdLoadFailed(error: SiriusError) {
            lifecycleTelemetry.emit(
                apiLifecycleEvent(
                    eventId = "api-ad-load-failed",
                    adUnit = adUnit,
                    failReason = error.toApiLoadFailReason(),
                ),
            )
            val loadError = error.toLoadError()
            log("onRewardedAdLoadFailed $loadError")
            notifyListener { it.onRewardedAdLoadFailed(loadError) }
        }
    }

    private val o7ShowCallback = object : O7AdsShowCallback {
        // Only logged on the internal channel; no telemetry event and no listener call.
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
                ),
            )
            log("onRewardedAdShown $adInfo")
            notifyListener { it.onRewardedAdShown(adInfo) }
        }

        // `adInfo` is nullable here and is passed to the listener as is, so listeners must handle
        // a show failure without ad details.
        override fun onAdShowFailed(adInfo: AdInfo?, error: SiriusError, params: AdCallbackParams) {
            lifecycleTelemetry.emit(
                apiLifecycleEvent(
                    eventId = "api-ad-show-failed",
                    adUnit = adUnit,
                    adInfo = adInfo,
                    failReason = error.toApiShowFailReason(),
                    includeAdInfo = true,
                    selectionId = params.selectionId,
                    cacherId = params.cacherId,
                ),
            )
            val showError = error.toShowError()
            log("onRewardedAdShowFailed adInfo=$adInfo error=$showError")
            notifyListener { it.onRewardedAdShowFailed(adInfo, showError) }
        }

        // Unlike loaded, shown and revenue, this event and the reward and click events below omit
        // `includeAdInfo`, so their telemetry is built without that flag.
        override fun onAdDismissed(adInfo: AdInfo, params: AdCallbackParams) {
            lifecycleTelemetry.emit(
                apiLifecycleEvent(
                    eventId = "api-ad-closed",
                    adUnit = adUnit,
                    adInfo = adInfo,
                    selectionId = params.selectionId,
                    cacherId = params.cacherId,
                ),
            )
            log("onRewardedAdClosed adInfo=$adInfo")
            notifyListener { it.onRewardedAdClosed(adInfo) }
        }

        override fun onAdRewarded(adInfo: AdInfo, params: AdCallbackParams) {
            lifecycleTelemetry.emit(
                apiLifecycleEvent(
                    eventId = "api-reward-earned",
                    adUnit = adUnit,
                    adInfo = adInfo,
                    selectionId = params.selectionId,
                    cacherId = params.cacherId,
                ),
            )
            log("onRewardedAdRewardEarned adInfo=$adInfo")
            notifyListener { it.onRewardedAdRewardEarned(adInfo) }
        }

        override fun onAdClicked(adInfo: AdInfo, params: AdCallbackParams) {
            lifecycleTelemetry.emit(
                apiLifecycleEvent(
                    eventId = "api-ad-clicked",
                    adUnit = adUnit,
                    adInfo = adInfo,
                    selectionId = params.selectionId,
                    cacherId = params.cacherId,
                ),
            )
            log("onRewardedAdClicked $adInfo")
            notifyListener { it.onRewardedAdClicked(adInfo) }
        }

        // Offline clicks are only logged internally; neither telemetry nor the listener sees them.
        override fun onOfflineAdClicked(adUnits: AdUnits) {
            logInternalV("[internal] onOfflineAdClicked $adUnits")
        }

        override fun onAdRevenue(adInfo: AdInfo, params: AdCallbackParams) {
            // Revenue without an impression value is dropped after a warning: no telemetry and no
            // `onRewardedAdRevenue`, so listeners only ever get revenue that carries a value.
            if (adInfo.adImpressionValue == null) {
                logW("onRewardedAdRevenue adImpressionValue is null!")
            } else {
                lifecycleTelemetry.emit(
                    apiLifecycleEvent(
                        eventId = "api-ad-revenue",
                        adUnit = adUnit,
                        adInfo = adInfo,
                        includeAdInfo = true,
                        selectionId = params.selectionId,
                        cacherId = params.cacherId,
                    ),
                )
                log("onRewardedAdRevenue $adInfo")
                notifyListener { it.onRewardedAdRevenue(adInfo) }
            }
        }
    }

    /**
     * Returns at once. Telemetry, activity and custom parameters are handled synchronously, then
     * selection is launched on `appScope` with the internal load callback. For example, a null
     * `customParameters` gives a null floor price and passes null parameters to the selector.
     */
    override fun load(activity: Activity) {
        lifecycleTelemetry.emit(
            apiLifecycleEvent(
                eventId = "api-ad-load",
                adUnit = adUnit,
                externalFloorPrice = customParameters.getFloorPrice()?.toDouble(),
            ),
        )
        log("load()")
        selectorController.setActivity(activity)
        selectorController.setCustomParameters(customParameters?.toMap())
        // No dispatcher is given, so the selection coroutine uses `appScope`'s own context.
        // Results still reach the listener on main through `notifyListener`.
        appScope.launch {
            selectorController.startSelectionWhenAppInStartedState(activity, o7LoadCallback)
        }
    }

    /**
     * Emits no API telemetry itself; the shown, failed, reward and close events arrive later
     * through `o7ShowCallback`.
     */
    override fun show(activity: Activity) {
        log("show()")
        selectorController.setActivity(activity)
        displayController.show(activity, o7ShowCallback)
    }

    /**
     * Same telemetry as the public load, but it neither sets custom parameters nor launches.
     * Selection runs in the caller's coroutine, and results go only to the supplied callback.
     */
    override suspend fun load(activity: Activity, o7AdsLoadCallback: O7AdsLoadCallback) {
        lifecycleTelemetry.emit(
            apiLifecycleEvent(
                eventId = "api-ad-load",
                adUnit = adUnit,
                externalFloorPrice = customParameters.getFloorPrice()?.toDouble(),
            ),
        )
        logInternalV("[internal] load()")
        selectorController.setActivity(activity)
        selectorController.startSelectionWhenAppInStartedState(activity, o7AdsLoadCallback)
    }

    /**
     * Shares the display path with the public `show`, but outcomes reach only `o7AdsShowCallback`,
     * never `listener`.
     */
    override fun show(activity: Activity, o7AdsShowCallback: O7AdsShowCallback) {
        logInternalV("[internal] show()")
        selectorController.setActivity(activity)
        displayController.show(activity, o7AdsShowCallback)
    }

    /**
     * Client-facing debug logs, prefixed with the ad unit so lines from several units can be told
     * apart; `logInternalV` writes verbose lines to the internal channel instead.
     */
    private fun log(log: String) {
        Timber.client("api").d("[RewardedApi] $adUnit $log")
    }

    private fun logW(log: String) {
        Timber.client("api").w("[RewardedApi] $adUnit $log")
    }

    private fun logInternalV(log: String) {
        Timber.internal("api").v("[RewardedApi] $adUnit $log")
    }
}
