/*
 * Drives the show side of one ad unit. It picks a display strategy from the unit's config and
 * pulls the chosen stored result through that strategy. It then schedules the show task and
 * records the result's new state. It also relays the adapter's show callbacks to the app-level
 * callback and to the lifecycle listener. Subclasses supply adUnit, call retrieveAdUnitResult and
 * then invokeShow. The strategy is looked up again on every call, so a config change applies to
 * the next show. Most callbacks first assert they run on the main thread.
 */
package com.elvelin.inventory.navidad.core.display

import com.elvelin.inventory.api.AdCallbackParams
import com.elvelin.inventory.api.O7AdsShowCallback
import com.elvelin.inventory.api.core.AdUnits
import com.elvelin.inventory.api.errors.ShowCode
import com.elvelin.inventory.api.errors.SiriusError
import com.elvelin.inventory.navidad.AppServices
import com.elvelin.inventory.navidad.core.adapters.AdAdapter
import com.elvelin.inventory.navidad.core.adapters.AdAdapterShowCallback
import com.elvelin.inventory.navidad.core.adapters.dispatcher.adapterLifecycleEvent
import com.elvelin.inventory.navidad.core.common.TaskExecutorService
import com.elvelin.inventory.navidad.core.storage.AdUnitResult
import com.elvelin.inventory.navidad.core.storage.AdUnitResultStates
import com.elvelin.inventory.navidad.logging.LogMarkers
import com.elvelin.inventory.navidad.logging.logger
import com.elvelin.inventory.navidad.o7.config.NavidAdConfig
import com.elvelin.inventory.navidad.o7.services.BugsnagReporting
import com.elvelin.sirius.api.AdInfo

import timber.log.Timber

abstract class AdDisplayController(
    private val adDisplayRegistry: AdDisplayRegistry,
    protected val adUnitResultProcessor: AdUnitResultProcessor,
    protected val taskExecutorService: TaskExecutorService,
    protected val appServices: AppServices
) : AdAdapterShowCallback {

    /**
     * App-facing receiver of show events; while it is null, every relay to it is skipped.
     */
    open var o7AdsShowCallback: O7AdsShowCallback? = null
    /**
     * Receives events keyed by provider id (failure, dismissal, revenue); null turns those
     * notifications off.
     */
    open var adShowLifecycleListener: AdShowLifecycleListener? = null

    protected abstract val adUnit: AdUnits

    /**
     * When the unit has no readable config entry, this falls back to a config with id "BEST_RANK",
     * which AdDisplayRegistryImpl maps to the best-rank strategy.
     */
    protected fun getAdDisplayStrategy(): AdDisplayStrategy? {
        val displayStrategyConfig = readAdDisplayStrategyConfigFromConfig()
            ?: NavidAdConfig.DisplayStrategyConfig("BEST_RANK")

        return adDisplayRegistry.getAdDisplayStrategy(
            adUnit,
            displayStrategyConfig
        )
    }

    private fun readAdDisplayStrategyConfigFromConfig(): NavidAdConfig.DisplayStrategyConfig? {
        // A config that is not yet present yields null here, so the caller falls back to the
        // default.
        val legacyConfig = appServices.configService.a11Config.value

        if (legacyConfig == null)
            return null

        // The unit's id is matched ignoring case. Any exception while walking the parsed config is
        // logged and treated like a missing entry, so the caller gets null.
        val adUnitConfig : NavidAdConfig.AdUnitConfig? = try {
            legacyConfig.legacyConfig.adUnits.find {
                it.id.equals(adUnit.id, true)
            }
        } catch (ex: Exception) {
            Timber.e(ex, "$adUnit DisplayController readAdDisplayStrategyFromConfig() - error parsing config")
            return null
        }

        if (adUnitConfig == null) {
            Timber.d("$adUnit DisplayController readAdDisplayStrategyFromConfig() - no display strategy")
            return null
        }

        Timber.d("$adUnit DisplayController readAdDisplayStrategyFromConfig() - ${adUnitConfig.displayStrategyConfig.id}")
        return adUnitConfig.displayStrategyConfig
    }

    /**
     * Only logs and forwards the adapter's adInfo; the lifecycle listener is not told.
     */
    protected fun onAdWillShow(adAdapter: AdAdapter) {
        taskExecutorService.ensureMainThread()
        logger().info(LogMarkers.getFor(this.adUnit), "Ad will show: ${adAdapter.adProviderId}")
        o7AdsShowCallback?.onAdWillShow(
            adAdapter.adInfo
        )
    }

    override fun adShown(adAdapter: AdAdapter) {
        Timber.i("$adUnit DisplayController adShown(${adAdapter.adProviderId})")
        taskExecutorService.ensureMainThread()

        // Both metadata entries are written only when a callback is set. A missing revenuePartner
        // entry is recorded as the text "null".
        o7AdsShowCallback?.let {
            it.onAdShown(adAdapter.adInfo, AdCallbackParams.from(adAdapter))

            BugsnagReporting.addMetadataByAdType(
                key = "lastShownAdProviderFor",
                metadata = adAdapter.adNetworkName,
                type = this.adUnit.type
            )

            BugsnagReporting.addMetadataByAdType(
                key = "lastShownAdBidderFor",
                metadata =
                    adAdapter.getCallbackParameters()["revenuePartner"]
                        as String? ?: "null",
                type = this.adUnit.type
            )
        }
    }

    /**
     * adAdapter is null when no ad was available, as in fireAdNotReady. The listener then gets
     * nothing, because it needs a provider id. The callback still receives the error, with a null
     * adInfo.
     */
    override fun adShowFailed(adAdapter: AdAdapter?, error: SiriusError) {
        taskExecutorService.ensureMainThread()
        logger().info(LogMarkers.getFor(this.adUnit), "Ad show failed: ${adAdapter?.adProviderId ?: "null"} [$error]")

        adAdapter?.adProviderId?.let {
            adShowLifecycleListener?.onAdShowFailed(it)
        }

        o7AdsShowCallback?.onAdShowFailed(
            adAdapter?.adInfo,
            error,
            AdCallbackParams.from(adAdapter)
        )
    }

    override fun adDismissed(adAdapter: AdAdapter) {
        taskExecutorService.ensureMainThread()
        logger().info(LogMarkers.getFor(this.adUnit), "Ad dismissed: ${adAdapter.adProviderId}")
        adShowLifecycleListener?.onAdDismissed(adAdapter.adProviderId)

        o7AdsShowCallback?.onAdDismissed(
            adAdapter.adInfo,
            AdCallbackParams.from(adAdapter)
        )
    }

    /**
     * Maps the adapter's completion to the rewarded callback.
     */
    override fun adCompleted(adAdapter: AdAdapter) {
        o7AdsShowCallback?.onAdRewarded(adAdapter.adInfo, AdCallbackParams.from(adAdapter))
    }

    override fun adClicked(adAdapter: AdAdapter) {
        taskExecutorService.ensureMainThread()
        logger().info(LogMarkers.getFor(this.adUnit), "Ad clicked: ${adAdapter.adProviderId}")

        o7AdsShowCallback?.let {
            it.onAdClicked(adAdapter.adInfo, AdCallbackParams.from(adAdapter))

            // An offline ad gets an extra callback carrying the ad unit, sent after the ordinary
            // click callback.
            if(adAdapter.isOfflineAd()) {
                it.onOfflineAdClicked(this.adUnit)
            }
        }
    }

    override fun onAdExpanded(adAdapter: AdAdapter) {
        taskExecutorService.ensureMainThread()
        o7AdsShowCallback?.onAdExpanded(adAdapter.adInfo, AdCallbackParams.from(adAdapter))
    }

    override fun onAdCollapsed(adAdapter: AdAdapter) {
        taskExecutorService.ensureMainThread()
        o7AdsShowCallback?.onAdCollapsed(adAdapter.adInfo, AdCallbackParams.from(adAdapter))
    }

    /**
     * The listener gets revenue only for non-refresh events that carry an impression value, and
     * that value comes from the adapter's own adInfo. The callback receives every event,
     * preferring the adInfo passed in over the adapter's.
     */
    override fun onRevenue(adAdapter: AdAdapter, adInfo: AdInfo?, fromRefresh: Boolean) {
        taskExecutorService.ensureMainThread()
        logger().info(LogMarkers.getFor(this.adUnit), "Ad revenue: ${adAdapter.adProviderId} (fromRefresh=$fromRefresh)")

        if(!fromRefresh) {
            adAdapter.adInfo.adImpressionValue?.value?.let{ adRevenue ->
                adShowLifecycleListener?.onAdRevenue(adAdapter.adProviderId, adRevenue)
            }
        }

        o7AdsShowCallback?.onAdRevenue(adInfo
            ?: adAdapter.adInfo, AdCallbackParams.from(adAdapter))
    }

    /**
     * Routed through adShowFailed with a null adapter, so the main-thread check and the
     * null-adapter handling there apply.
     */
    protected fun fireAdNotReady() {
        Timber.d("fireAdNotReady")
        adShowFailed(
            null,
            SiriusError(
                ShowCode.AD_NOT_READY
            )
        )
    }

    /**
     * Emits an "int-ad-retrieved" telemetry event. Nothing is emitted when no strategy resolves or
     * when the adapter has no request context.
     */
    protected fun sendAdRetrievedEvent(adResult: AdUnitResult) {

        val displayStrategy = this.getAdDisplayStrategy()

        if (displayStrategy == null) {
            logger().warn("Display strategy null")
            return
        }

        val retrievedAdAdapter = adResult.adAdapter

        val requestContext = retrievedAdAdapter.requestContext ?: return

        // storedTimestamp is used only when positive; otherwise adLoadResolvedTimestamp marks the
        // start. For example, stored 0, resolved 1000 and retrieved 1500 give elapsedMs 500;
        // stored 1200 instead gives 300.
        val timeStamp =
            requestContext.storedTimestamp.takeIf { it > 0 }
                ?: requestContext.adLoadResolvedTimestamp

        val duration = requestContext.adRetrievedTimestamp - timeStamp

        val adRetrievedEvent = adapterLifecycleEvent(
            eventId = "int-ad-retrieved",
            adAdapter = retrievedAdAdapter,
            elapsedMs = duration,
            displayStrategy = displayStrategy.name.id
        )

        appServices.lifecycleTelemetry.emit(adRetrievedEvent)
    }

    /**
     * Returns the strategy's pick, or null when no strategy resolves or storage offers nothing.
     * fireEvent decides whether the retrieval is reported to telemetry.
     */
    protected fun retrieveAdUnitResult(fireEvent: Boolean): AdUnitResult? {
        val adDisplayStrategy = getAdDisplayStrategy()

        if (adDisplayStrategy == null) {
            Timber.d("AdDisplayStrategy null - Exit")
            return null
        }

        val adResult = adDisplayStrategy.retrieveAd()

        if (adResult == null) {
            Timber.d("AdResult is null")
            Timber.d("showAd() - Exit")
            return null
        }

        if (fireEvent) {
            sendAdRetrievedEvent(adResult)
        }

        return adResult
    }

    /**
     * Hands the show task to the main-thread executor, then sets the given state on the result and
     * passes it to the processor. BaseAdUnitResultProcessor forwards it to the unit's storage
     * controller.
     */
    protected fun invokeShow(
        adUnitResult: AdUnitResult,
        task: Runnable,
        state: AdUnitResultStates
    ) {
        taskExecutorService.executeTaskOnMainThread(task)
        adUnitResult.state = state
        adUnitResultProcessor.onUpdateAdUnitResult(adUnit, adUnitResult)
    }
}
