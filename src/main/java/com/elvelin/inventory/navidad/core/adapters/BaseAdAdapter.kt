/*
 * BaseAdAdapter gives each ad network adapter a shared load, report and teardown lifecycle. A
 * request enters through loadNewAd or prepareNewAd on the main thread: the callback and the
 * RequestContext are stored, loadNewAd also runs the adapter filters, and then the subclass's
 * loadAd starts the network load. The subclass reports results through the invoke* methods, which
 * forward them to the AdAdapterCallbackDispatcher, mostly via executeTaskOnMainThread. A
 * ReentrantLock guards the dispatcher and the cleaned-up flag. cleanup clears the callbacks and
 * runs cleanupAdapter once for each load.
 */
package com.elvelin.inventory.navidad.core.adapters

import android.app.Activity
import com.elvelin.felis.base.logger.internal
import com.elvelin.inventory.api.adapter.errors.AdAdapterLoadErrors
import com.elvelin.inventory.api.adapter.errors.AdRequestError
import com.elvelin.inventory.api.adapter.errors.AdShowError
import com.elvelin.inventory.api.core.AdUnits
import com.elvelin.inventory.api.errors.SiriusError
import com.elvelin.inventory.navidad.AppServices
import com.elvelin.inventory.navidad.core.adapters.dispatcher.AdAdapterCallbackDispatcher
import com.elvelin.inventory.navidad.core.adapters.filters.AdapterFilter
import com.elvelin.inventory.navidad.core.common.AdapterFilters
import com.elvelin.inventory.navidad.core.common.CallbackVerification
import com.elvelin.inventory.navidad.core.common.TaskExecutorService
import com.elvelin.inventory.navidad.core.selection.RequestContext
import com.elvelin.inventory.navidad.core.storage.AdUnitResultStates
import com.elvelin.sirius.api.AdImpressionValue
import com.elvelin.sirius.api.AdInfo
import com.elvelin.sirius.api.ValuationMethod
import timber.log.Timber
import java.math.BigDecimal
import java.util.HashMap
import java.util.concurrent.locks.Lock
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock

/**
 * Subclasses supply loadAd and cleanupAdapter and report network events by calling the invoke*
 * methods.
 */
abstract class BaseAdAdapter(
    override val creationContext: AdapterCreationContext,
    val appServices: AppServices,
    override val adAdapterCallbackDispatcher: AdAdapterCallbackDispatcher,
) : AdAdapter {

    /**
     * Set by getActiveAdapterFilterByAdUnit; callbackVerification reads it only on its first lazy
     * access, so later changes do not reach that object.
     */
    var adUnit: AdUnits? = null

    override var eventMetadata: EventMetadata? = null

    override var storageCount = 0

    override var adjustmentFactor: Double? = null

    override var tailMediationAdjustmentFactor: Double? = null

    override fun isOfflineAd() = false

    override val adProviderId: String = creationContext.common.adProviderId

    override val adNetworkName: String = creationContext.common.adNetworkName

    val adapterInstanceId: Long = AdapterInstanceIdProvider.INSTANCE.nextId()

    var isMaxAdapter = false

    override var score: Double? = creationContext.common.score

    override var requestContext: RequestContext? = null

    override val adapterLoadTimeoutMillis: Long = creationContext.common.adapterLoadTimeoutMillis

    /**
     * Reset to false before each loadAd and set to true by cleanup, so cleanupAdapter is scheduled
     * at most once between loads.
     */
    private var isAdapterCleanedUp = false
    override val storageLoadedStates = listOf(AdUnitResultStates.READY, AdUnitResultStates.DISPLAYED)
    override val storageLoadInvalidStates = listOf(AdUnitResultStates.EXPIRED)

    /**
     * Rebuilt on every read from the current requestContext; the network name falls back from
     * revenuePartner to tailMediationPartner to the creation context's fallbackRevenuePartner.
     */
    override val adInfo: AdInfo get() {
        return AdInfo(
            adUnitId = creationContext.common.adUnit.id,
            adCallId = creationContext.common.adProviderId,
            sdkAdapter = adNetworkName,
            sdkPlacementId = resolveSdkPlacementId(creationContext.common.placements),
            adNetworkName = requestContext?.revenuePartner
                ?: requestContext?.tailMediationPartner
                ?: creationContext.common.fallbackRevenuePartner,
            adImpressionValue = run {
                // The request's revenuePrice wins; otherwise expectedCPM is converted through its
                // string form, so 1.5 becomes BigDecimal("1.5") rather than the exact binary
                // expansion of the double.
                val price = requestContext?.revenuePrice ?: creationContext.common.expectedCPM?.let { BigDecimal(it.toString()) }
                // With no price there is no impression value at all; when there is one, the
                // valuation method falls back to UNKNOWN.
                if (price != null) {
                    AdImpressionValue(
                        valuationMethod = requestContext?.valuationMethod ?: creationContext.common.valuationMethod ?: ValuationMethod.UNKNOWN,
                        value = price,
                        currency = requestContext?.valuationCurrency,
                    )
                } else null
            },
            extraParameters = requestContext?.adInfoExtraParameters,
        )
    }


    /**
     * Must be reentrant, because cleanup takes this lock while loadNewAd and onAdTimeout already
     * hold it on the same thread.
     */
    private val adAdapterCallbackDispatcherLock: Lock by lazy { ReentrantLock() }

    val taskExecutorService: TaskExecutorService = appServices.taskExecutorService

    protected abstract fun cleanupAdapter()

    protected abstract fun loadAd(activity: Activity)

    val callbackVerification: CallbackVerification by lazy {
        CallbackVerification(
            adNetworkName = creationContext.common.adNetworkName,
            adUnit = adUnit,
        )
    }

    /**
     * In split mode the load results go to the dispatcher's invoke* methods, and a failed load
     * does not trigger cleanup here.
     */
    private fun isSplitCallbackDispatcher(): Boolean {
        return requestContext?.useSplitCallbackDispatcher == true
    }

    /**
     * Checks the filters in list order and returns the first that matches, so the filters after it
     * are not visited; an empty list returns null. Any TEST_SDK_FILTER reached before the match
     * turns on SDK test verification.
     */
    private fun getActiveAdapterFilter(adapterFilters: List<AdapterFilter>): AdapterFilter? {
        val adapterFilterContext = filterContext
        for (adapterFilter in adapterFilters) {
            if (adapterFilter.adapterFilterType == AdapterFilters.TEST_SDK_FILTER) {
                callbackVerification.testVerifySdk = true
            }
            if (adapterFilter.isFiltered(adapterFilterContext)) {
                val filterId = adapterFilter.adapterFilterType.filterId
                val reason = adapterFilter.filterReason
                logInternal("Adapter ${creationContext.common.adProviderId} is being filtered by $filterId because $reason")
                return adapterFilter
            }
        }
        return null
    }

    protected fun getActiveAdapterFilter(): AdapterFilter? {
        return getActiveAdapterFilter(creationContext.common.adapterFilters)
    }

    /**
     * Must run on the main thread. The callback, the context and the adjustment factors are stored
     * before the filter check, so later dispatches and adInfo reflect this request. A null context
     * keeps the previous context's adjustment factors.
     */
    override fun loadNewAd(adAdapterLoadCallback: AdAdapterLoadCallback?, activity: Activity, requestContext: RequestContext?) {
        taskExecutorService.ensureMainThread()
        adAdapterCallbackDispatcherLock.withLock {
            adAdapterCallbackDispatcher.setAdAdapterLoadCallback(adAdapterLoadCallback)
            this.requestContext = requestContext
            if (requestContext != null) {
                this.tailMediationAdjustmentFactor = requestContext.tailMediationAdjustmentFactor
                this.adjustmentFactor = requestContext.adjustmentFactor
            }
            val adapterFilter = getActiveAdapterFilter(creationContext.common.adapterFilters)
            if (adapterFilter != null) {
                logInternal("Adapter ${creationContext.common.adProviderId} is filtered and will not be shown")
                adAdapterCallbackDispatcher.dispatchAdRequestFiltered(this, adapterFilter)
                // A filtered request ends at once: the callbacks are cleared and cleanupAdapter is
                // scheduled if the adapter is not already cleaned up.
                cleanup()
            } else {
                adAdapterCallbackDispatcher.dispatchAdRequested(this)
                // Cleared before loading, so a later cleanup tears down this load even if an
                // earlier one was already cleaned up.
                isAdapterCleanedUp = false
                loadAd(activity)
            }
        }
    }

    /**
     * tryLock makes the timeout give way when another thread holds the lock, for example while a
     * load callback is being dispatched. It then returns false and dispatches nothing, so the
     * caller can tell that the timeout was not handled.
     */
    override fun onAdTimeout(): Boolean {
        logInternal("onAdTimeout() - invoked")
        return if (adAdapterCallbackDispatcherLock.tryLock()) {
            try {
                adAdapterCallbackDispatcher.dispatchAdLoadFailed(this, AdRequestError(AdAdapterLoadErrors.TIMEOUT, "Adapter timed out"))
                cleanup()
            } finally {
                adAdapterCallbackDispatcherLock.unlock()
            }
            logInternal("onAdTimeout() - isHandledSuccessfully = true - Exit")
            true
        } else {
            logInternal("onAdTimeout() - isHandledSuccessfully = false - Exit")
            false
        }
    }

    /**
     * The stored context stays in place and is seen by later adInfo reads and loads.
     */
    override fun getActiveAdapterFilter(requestContext: RequestContext): AdapterFilter? {
        this.requestContext = requestContext
        return getActiveAdapterFilter(creationContext.common.adapterFilters)
    }

    override fun getActiveAdapterFilterByAdUnit(adUnit: AdUnits): AdapterFilter? {
        this.adUnit = adUnit
        return getActiveAdapterFilter(creationContext.common.adapterFilters)
    }

    /**
     * Unlike loadNewAd, this resets the dispatcher first and skips filtering, the adjustment
     * factors and dispatchAdRequested.
     */
    override fun prepareNewAd(adAdapterLoadCallback: AdAdapterProcessorLoadCallback?, activity: Activity, requestContext: RequestContext) {
        logInternal("prepareNewAd")
        taskExecutorService.ensureMainThread()
        adAdapterCallbackDispatcherLock.withLock {
            adAdapterCallbackDispatcher.resetDispatcher()
            adAdapterCallbackDispatcher.setAdAdapterProcessorLoadCallback(adAdapterLoadCallback)
            this.requestContext = requestContext
            isAdapterCleanedUp = false
            loadAd(activity)
        }
    }

    /**
     * Dispatches on the calling thread while holding the lock, unlike the failure path, which goes
     * through executeTaskOnMainThread.
     */
    fun invokeAdLoaded() {
        logInternal("invokeAdLoaded")
        adAdapterCallbackDispatcherLock.withLock {
            if (isSplitCallbackDispatcher()) {
                adAdapterCallbackDispatcher.invokeAdLoaded(this)
            } else {
                adAdapterCallbackDispatcher.dispatchAdLoaded(this)
            }
        }
    }

    /**
     * The lock is held while the task is passed to executeTaskOnMainThread. In non-split mode the
     * failure is dispatched before cleanup, so the load callback is still set when it fires.
     */
    fun invokeAdLoadFailed(adRequestError: AdRequestError) {
        logInternal("invokeAdLoadFailed $adRequestError")
        adAdapterCallbackDispatcherLock.withLock {
            taskExecutorService.executeTaskOnMainThread {
                if (isSplitCallbackDispatcher()) {
                    adAdapterCallbackDispatcher.invokeAdLoadFailed(this, adRequestError)
                } else {
                    adAdapterCallbackDispatcher.dispatchAdLoadFailed(this, adRequestError)
                    cleanup()
                }
            }
        }
    }

    /**
     * Same as invokeAdShown(null): the dispatcher gets no sequence number.
     */
    fun invokeAdShown() {
        logInternal("invokeAdShown")
        taskExecutorService.executeTaskOnMainThread {
            adAdapterCallbackDispatcher.dispatchAdShown(this, null)
        }
    }

    fun invokeAdShown(sequence: Int?) {
        logInternal("invokeAdShown sequence=$sequence")
        taskExecutorService.executeTaskOnMainThread {
            adAdapterCallbackDispatcher.dispatchAdShown(this, sequence)
        }
    }

    fun invokeAdShownCallback() {
        logInternal("invokeAdShownCallback")
        taskExecutorService.executeTaskOnMainThread {
            adAdapterCallbackDispatcher.dispatchAdShownForCallback(this)
        }
    }

    fun invokeAdRevenue() {
        logInternal("invokeAdRevenue")
        taskExecutorService.executeTaskOnMainThread {
            adAdapterCallbackDispatcher.dispatchAdRevenue(this)
        }
    }

    fun invokeAdClicked() {
        logInternal("invokeAdClicked")
        taskExecutorService.executeTaskOnMainThread {
            adAdapterCallbackDispatcher.dispatchAdClicked(this)
        }
    }

    /**
     * Dispatched straight away on the calling thread, with no lock and no main-thread hop.
     */
    fun invokeAdExpanded() {
        adAdapterCallbackDispatcher.dispatchAdExpanded(this)
    }

    fun invokeAdCollapsed() {
        adAdapterCallbackDispatcher.dispatchAdCollapsed(this)
    }

    /**
     * Passing false leaves the callbacks and the network's resources in place after the dismissal
     * is dispatched.
     */
    open fun invokeAdDismissed(shouldCleanup: Boolean) {
        logInternal("invokeAdDismissed shouldCleanup=$shouldCleanup")
        taskExecutorService.executeTaskOnMainThread {
            adAdapterCallbackDispatcher.dispatchAdDismissed(this)
            if (shouldCleanup) cleanup()
        }
    }

    fun invokeAdShowFailed(adShowError: AdShowError) {
        invokeAdShowFailed(adShowError, null)
    }

    /**
     * Every show failure ends the adapter: cleanup follows the dispatch in the same main-thread
     * task.
     */
    fun invokeAdShowFailed(adShowError: AdShowError, siriusError: SiriusError?) {
        logInternal("invokeAdShowFailed $adShowError $siriusError")
        taskExecutorService.executeTaskOnMainThread {
            adAdapterCallbackDispatcher.dispatchAdShowFailed(this, adShowError, siriusError)
            cleanup()
        }
    }

    override fun configureHeaderBiddingPrivacy(activity: Activity) {
        // No header bidding privacy configuration by default
    }

    /**
     * Sets the callback directly on the dispatcher without taking the adapter lock.
     */
    fun setAdAdapterShowCallback(adAdapterShowCallback: AdAdapterShowCallback?) {
        adAdapterCallbackDispatcher.setAdAdapterShowCallback(adAdapterShowCallback)
    }

    /**
     * always clear callbacks, clean adapter if not already cleaned up
     */
    override fun cleanup() {
        // Dispatcher cleanup runs on every call, even repeated ones. Only the first call after a
        // load schedules cleanupAdapter on the main thread. The early return leaves withLock
        // normally, so the lock is released.
        adAdapterCallbackDispatcherLock.withLock {
            adAdapterCallbackDispatcher.cleanup()
            if (isAdapterCleanedUp) {
                logInternal("cleanup() - adapter already cleaned up, skipping cleanupAdapter()")
                return
            }
            isAdapterCleanedUp = true
            taskExecutorService.executeTaskOnMainThread {
                cleanupAdapter()
            }
        }
    }

    /**
     * Returns a new empty map on each call; subclasses may override it to add parameters.
     */
    override fun getCallbackParameters(): Map<String, String> {
        return HashMap()
    }

    override fun getAdapterParameters(): Map<String, Any?> {
        return emptyMap()
    }

    private fun logInternal(log: String) {
        Timber.internal("a11").d("[BaseAdAdapter] $log")
    }

    companion object {
        /**
         * The order sets the priority: with {"placementId":" ", "zoneId":"z1"} the blank
         * placementId is skipped and "z1" is returned.
         */
        private val SDK_PLACEMENT_ID_KEYS = listOf(
            "placement", "placementId", "zoneId", "instanceId",
            "slotId", "apsSlotUuid", "location", "id",
        )

        /**
         * Returns null when no key holds a non-blank value, including for an empty map.
         */
        internal fun resolveSdkPlacementId(placements: Map<String, String?>): String? {
            for (key in SDK_PLACEMENT_ID_KEYS) {
                val value = placements[key]
                if (!value.isNullOrBlank()) {
                    return value
                }
            }
            return null
        }
    }
}
