/*
 * Routes lifecycle signals from one ad adapter (request, load, show, click, completion, dismissal,
 * revenue, expand and collapse) into telemetry events on appServices.lifecycleTelemetry and into
 * the registered load, processor-load and show callbacks. A set of boolean flags lets only the
 * first signal of each kind through, and they stay set until resetDispatcher runs, either at
 * construction or from cleanup. The dispatch methods both emit telemetry and call callbacks. The
 * invoke methods only call the processor callback, and the track methods only emit telemetry, but
 * the track and dispatch methods share the same flags. Load-side callbacks are read and called
 * under one lock, while the show callback is used without it. An ad-shown-for-callback signal that
 * arrives before any show callback is set is held back and delivered when setAdAdapterShowCallback
 * supplies one; the first revenue then follows through dispatchWithWait.
 */
package com.elvelin.inventory.navidad.core.adapters.dispatcher

import com.elvelin.inventory.api.adapter.errors.AdRequestError
import com.elvelin.inventory.api.adapter.errors.AdShowError
import com.elvelin.inventory.api.errors.ShowCode
import com.elvelin.inventory.api.errors.SiriusError
import com.elvelin.inventory.navidad.AppServices
import com.elvelin.inventory.navidad.core.adapters.AdAdapter
import com.elvelin.inventory.navidad.core.adapters.AdAdapterCallbackDispatcherParams
import com.elvelin.inventory.navidad.core.adapters.AdAdapterLoadCallback
import com.elvelin.inventory.navidad.core.adapters.AdAdapterProcessorLoadCallback
import com.elvelin.inventory.navidad.core.adapters.AdAdapterShowCallback
import com.elvelin.inventory.navidad.core.adapters.filters.AdapterFilter
import com.elvelin.inventory.navidad.core.common.AdapterFilters
import com.elvelin.inventory.navidad.core.events.types.dispatchWithWait
import com.elvelin.inventory.navidad.logging.logger

import java.util.concurrent.locks.Lock
import java.util.concurrent.locks.ReentrantLock

/**
 * Keeps the deduplication state for a single ad lifecycle, so the same instance must be reset
 * through resetDispatcher or cleanup before it is reused for another request.
 */
open class BaseAdAdapterCallbackDispatcher(private val appServices: AppServices) : AdAdapterCallbackDispatcher {

    private var adAdapterLoadCallback: AdAdapterLoadCallback? = null
    private var adAdapterProcessorLoadCallback: AdAdapterProcessorLoadCallback? = null
    private var _adAdapterShowCallback: AdAdapterShowCallback? = null
    /**
     * Non-null view of the show callback for callers that know one is set; reading it while the
     * backing field is null throws NullPointerException because of the !! operator.
     */
    val adAdapterShowCallback: AdAdapterShowCallback get() = _adAdapterShowCallback!!

    /**
     * Once-only guards: each dispatch or track method that checks a flag returns early if the flag
     * is already true and sets it otherwise. The clicked flag is only recorded and never blocks a
     * call. The four preload flags are only cleared in resetDispatcher.
     */
    private var adAlreadyClicked = false
    private var adAlreadyLoaded = false
    private var adAlreadyLoadFailed = false
    private var adAlreadyShown = false
    private var adAlreadyShowFailed = false
    private var adAlreadyDismissed = false
    private var adAlreadyCompleted = false
    private var adAlreadyShownForCallback = false
    private var adAlreadyPreloadRequested = false
    private var adAlreadyPreloadRequestFiltered = false
    private var adAlreadyPreloaded = false
    private var adAlreadyPreloadFailed = false

    // === ad-info dispatch state ===
    private var revenueCallbackCount = 0
    /**
     * Holds the adapter whose ad-shown-for-callback arrived while no show callback was set,
     * together with revenueCallbackCount, which counts dispatchAdRevenue calls so that the first
     * one can be skipped. Both are cleared by resetDispatcher.
     */
    private var pendingAdShownAdapter: com.elvelin.inventory.navidad.core.adapters.BaseAdAdapter? = null

    /**
     * Guards both load callback fields, so a load result can't be delivered while cleanup is
     * nulling them; the show callback field is outside this lock.
     */
    private val adAdapterLoadCallbackLock: Lock = ReentrantLock()

    init {
        // Starts every flag and counter from its cleared value through the same path that cleanup
        // uses later.
        resetDispatcher()
    }

    override fun dispatchAdRequested(adAdapter: com.elvelin.inventory.navidad.core.adapters.BaseAdAdapter) {
        logger().debug("AdAdapter = ${adAdapter.adProviderId}")
        val adRequestedTimestamp = adAdapter.requestContext?.adRequestedTimestamp
        // Emits the requested event without a timing or a callback call; the adapter is cast to
        // AdAdapter, which fails with ClassCastException for any BaseAdAdapter that does not
        // implement it.
        appServices.lifecycleTelemetry.emit(
            adapterLifecycleEvent(
                "adp-ad-requested",
                adAdapter as com.elvelin.inventory.navidad.core.adapters.AdAdapter
            )
        )
    }

    override fun dispatchAdRequestFiltered(
        adAdapter: com.elvelin.inventory.navidad.core.adapters.BaseAdAdapter,
        adapterFilter: com.elvelin.inventory.navidad.core.adapters.filters.AdapterFilter
    ) {
        logger().debug("AdAdapter = ${adAdapter.adProviderId}")
        // Sends a filter through the private three-argument overload with a FILTERED error and an
        // empty message, so the adAlreadyLoadFailed guard is neither checked nor set; a filtered
        // request doesn't block a later real load failure.
        this.dispatchAdLoadFailed(
            adAdapter,
            com.elvelin.inventory.api.adapter.errors.AdRequestError(
                com.elvelin.inventory.api.adapter.errors.AdAdapterLoadErrors.FILTERED, ""
            ),
            adapterFilter
        )
    }

    override fun dispatchAdLoaded(adAdapter: com.elvelin.inventory.navidad.core.adapters.BaseAdAdapter) {
        logger().debug("AdAdapter = ${adAdapter.adProviderId}")
        // Verification runs on every call, including duplicates, and always reports loaded as
        // true, while the other states come from the current flags.
        adAdapter.callbackVerification.testSdkVerification(
            adAlreadyLoaded = true,
            adAlreadyShown = adAlreadyShown,
            adAlreadyShownForCallback = adAlreadyShownForCallback,
            adAlreadyClicked = adAlreadyClicked,
            adAlreadyDismissed = adAlreadyDismissed
        )
        // Only the first load signal is reported, and the flag is set even when no load callback
        // exists yet, so a callback registered later never receives this load.
        if (adAlreadyLoaded) {
            logger().debug("Ad already loaded, ignore others.")
            return
        }
        adAlreadyLoaded = true

        adAdapterLoadCallbackLock.lock()
        try {
            if (adAdapterLoadCallback != null) {
                val requestContext = adAdapter.requestContext
                appServices.lifecycleTelemetry.emit(
                    adapterLifecycleEvent(
                        "adp-ad-loaded",
                        adAdapter as AdAdapter,
                        elapsedMs = requestContext?.let {
                            // Elapsed load time is the resolved timestamp minus the requested one,
                            // for example 1800 minus 1200 gives 600 ms; it is null when the
                            // adapter has no request context.
                            it.adLoadResolvedTimestamp - it.adRequestedTimestamp
                        },
                        precheckfilled = true
                    )
                )
                // Called while the lock is still held, so a callback that re-enters this
                // dispatcher on the same thread can take the reentrant lock again, but other
                // threads calling cleanup or a load method wait until it returns.
                adAdapterLoadCallback?.adLoaded(adAdapter as com.elvelin.inventory.navidad.core.adapters.AdAdapter)
            } else {
                logger().debug("adAdapterLoadCallback = null")
            }
        } finally {
            adAdapterLoadCallbackLock.unlock()
        }
    }

    override fun dispatchAdLoadFailed(
        adAdapter: com.elvelin.inventory.navidad.core.adapters.BaseAdAdapter,
        error: com.elvelin.inventory.api.adapter.errors.AdRequestError?
    ) {
        logger().debug("AdAdapter = ${adAdapter.adProviderId}")
        // The public load-failure path is deduplicated here, before it reaches the shared private
        // overload that filters also use.
        if (adAlreadyLoadFailed) {
            logger().debug("Ad already load failed, ignore others.")
            return
        }
        adAlreadyLoadFailed = true
        this.dispatchAdLoadFailed(adAdapter, error, null)
    }

    private fun dispatchAdLoadFailed(
        adAdapter: com.elvelin.inventory.navidad.core.adapters.BaseAdAdapter,
        adRequestError: com.elvelin.inventory.api.adapter.errors.AdRequestError?,
        adapterFilter: com.elvelin.inventory.navidad.core.adapters.filters.AdapterFilter?
    ) {
        logger().debug("AdAdapter = ${adAdapter.adProviderId}")

        adAdapterLoadCallbackLock.lock()
        try {
            if (adAdapterLoadCallback != null) {
                val requestContext = adAdapter.requestContext

                // FILTERED errors produce a filter event, and every other error (or a null error)
                // produces a load-fail event; in both cases the adLoadFailed callback below still
                // runs unless the error is TIMEOUT.
                when (adRequestError?.adAdapterLoadError) {
                    com.elvelin.inventory.api.adapter.errors.AdAdapterLoadErrors.FILTERED -> {
                        val filterReason = adapterFilter?.filterReason

                        // Checks for a repeated no-connection filter only when a request context
                        // exists, and skips both the event and the callback when the check returns
                        // true.
                        if (requestContext != null && isAlreadyNoConnectionFiltered(filterReason, requestContext, adAdapter as com.elvelin.inventory.navidad.core.adapters.AdAdapter)) {
                            return
                        }

                        // events for ad storage failure should not be fired for offline ads
                        if (adAdapter.isOfflineAd()) {
                            // An offline ad that is already in storage returns before both the
                            // filter event and the adLoadFailed callback.
                            if (adapterFilter?.filterReason == "already-in-storage") {
                                logger().debug("Not firing filtered event for [already-in-storage] for offline ads")
                                return
                            }
                        }

                        appServices.lifecycleTelemetry.emit(
                            adapterLifecycleEvent(
                                "int-ad-request-filtered",
                                adAdapter as com.elvelin.inventory.navidad.core.adapters.AdAdapter,
                                filterReason = adapterFilter?.filterReason
                            )
                        )
                    }
                    else -> {
                        val adAdapterLoadError = adRequestError?.adAdapterLoadError
                        // The reason is null when either the error or its load-error enum is
                        // missing, and loadFailEventId then chooses the generic failed event.
                        val failReason = if (adRequestError != null && adAdapterLoadError != null) adAdapterLoadError.reason else null
                        appServices.lifecycleTelemetry.emit(
                            adapterLifecycleEvent(
                                loadFailEventId(failReason),
                                adAdapter as com.elvelin.inventory.navidad.core.adapters.AdAdapter,
                                elapsedMs = requestContext?.let {
                                    it.adLoadResolvedTimestamp - it.adRequestedTimestamp
                                },
                                failReason = failReason.takeIf { it != com.elvelin.inventory.api.adapter.errors.AdAdapterLoadErrors.NO_FILL.reason },
                                errorMessage = adRequestError?.errorMessage
                            )
                        )
                    }
                }

                // The load failed callback is not fired for timeout errors
                if (adRequestError?.adAdapterLoadError != com.elvelin.inventory.api.adapter.errors.AdAdapterLoadErrors.TIMEOUT) {
                    // The callback receives only the load-error enum, not the message, and the
                    // enum may be null when the error itself is null.
                    adAdapterLoadCallback?.adLoadFailed(
                        adAdapter as com.elvelin.inventory.navidad.core.adapters.AdAdapter, adRequestError?.adAdapterLoadError
                    )
                }
            } else {
                logger().debug("adAdapterLoadCallback = null")
            }
        } finally {
            adAdapterLoadCallbackLock.unlock()
        }

    }

    override fun dispatchAdShown(adAdapter: com.elvelin.inventory.navidad.core.adapters.BaseAdAdapter) {
        // Delegates with a null sequence, and the sequence parameter isn't read by the overload
        // either.
        dispatchAdShown(adAdapter, null)
    }

    override fun dispatchAdShown(adAdapter: com.elvelin.inventory.navidad.core.adapters.BaseAdAdapter, sequence: Int?) {
        // This callback is just to dispatch ad shown
        logger().debug("AdAdapter = ${adAdapter.adProviderId}")
        adAdapter.callbackVerification.testSdkVerification(
            adAlreadyLoaded = adAlreadyLoaded,
            adAlreadyShown = true,
            adAlreadyShownForCallback = adAlreadyShownForCallback,
            adAlreadyClicked = adAlreadyClicked,
            adAlreadyDismissed = adAlreadyDismissed
        )
        if (adAlreadyShown) {
            logger().debug("Ad already shown, ignore others.")
            return
        }
        // The flag is set before the callback and request-context checks, so a first show that
        // arrives with no callback or no context still consumes the single allowed show event.
        adAlreadyShown = true
        if (_adAdapterShowCallback != null) {
            // Without a request context nothing is emitted, because the elapsed time can't be
            // computed.
            val requestContext = adAdapter.requestContext ?: return
            appServices.lifecycleTelemetry.emit(
                adapterLifecycleEvent(
                    "adp-ad-show",
                    adAdapter as com.elvelin.inventory.navidad.core.adapters.AdAdapter,
                    elapsedMs = requestContext.adShowResolvedTimestamp - requestContext.storedBaseline(),
                    precheckfilled = true
                )
            )
        } else {
            logger().debug("adAdapterShowCallback = null")
        }

    }

    override fun dispatchAdShownForCallback(adAdapter: com.elvelin.inventory.navidad.core.adapters.BaseAdAdapter) {
        logger().debug("AdAdapter = ${adAdapter.adProviderId}")
        adAdapter.callbackVerification.testSdkVerification(
            adAlreadyLoaded = adAlreadyLoaded,
            adAlreadyShown = adAlreadyShown,
            adAlreadyShownForCallback = true,
            adAlreadyClicked = adAlreadyClicked,
            adAlreadyDismissed = adAlreadyDismissed
        )
        if (adAlreadyShownForCallback) {
            logger().debug("Ad already shown for callback, ignore others.")
            return
        }
        // Deduplicated before buffering, so at most one adapter is ever pending, and only this
        // first signal is delivered now or later.
        adAlreadyShownForCallback = true
        if (_adAdapterShowCallback != null) {
            deliverAdShownForCallback(adAdapter)
        } else {
            logger().debug("adAdapterShowCallback = null; buffering ad-shown-callback")
            // Held until setAdAdapterShowCallback supplies a non-null callback, which then calls
            // deliverAdShownForCallback with this adapter.
            pendingAdShownAdapter = adAdapter
        }
    }

    /**
     * Callers must make sure the show callback is non-null, because it is dereferenced with !!
     * after the telemetry event is emitted.
     */
    private fun deliverAdShownForCallback(adAdapter: com.elvelin.inventory.navidad.core.adapters.BaseAdAdapter) {
        val requestContext = adAdapter.requestContext
        appServices.lifecycleTelemetry.emit(
            adapterLifecycleEvent(
                "adp-ad-shown-callback",
                adAdapter as com.elvelin.inventory.navidad.core.adapters.AdAdapter,
                elapsedMs = requestContext?.let {
                    (System.currentTimeMillis() - it.storedBaseline())
                }
            )
        )
        // With no request context the telemetry event has already gone out, but adShown and the
        // revenue delivery are skipped.
        val adUnit = requestContext?.adUnit ?: return
        logger().debug("[ad-info] Dispatching wait from ad-shown-callback callback ${adUnit}:${adAdapter.adProviderId}")
        _adAdapterShowCallback!!.adShown(adAdapter as AdAdapter)

        // Delivers the first revenue through dispatchWithWait after adShown; the safe call means
        // nothing happens if cleanup has cleared the callback by the time the lambda runs.
        dispatchWithWait(appServices, adAdapter) { adInfo ->
            _adAdapterShowCallback?.onRevenue(adAdapter as AdAdapter, adInfo)
        }
    }

    override fun dispatchAdRevenue(adAdapter: com.elvelin.inventory.navidad.core.adapters.BaseAdAdapter) {
        logger().debug("AdAdapter = ${adAdapter.adProviderId}")
        // The post-increment counts every call, even skipped ones. The first call sees 0, becomes
        // 1 and returns because deliverAdShownForCallback covers it; the second sees 1 and goes on
        // to emit and call onRevenue with the third argument true.
        if (revenueCallbackCount++ == 0) {
            logger().debug("First ad revenue, delivered with the ad-shown-callback.")
            return
        }
        // Counted before this check, so a revenue that arrives with no show callback is still used
        // up and won't be replayed.
        if (_adAdapterShowCallback == null) {
            logger().debug("adAdapterShowCallback = null")
            return
        }
        appServices.lifecycleTelemetry.emit(
            adapterLifecycleEvent(
                "adp-ad-revenue",
                adAdapter as com.elvelin.inventory.navidad.core.adapters.AdAdapter,
                precheckfilled = true
            )
        )
        _adAdapterShowCallback?.onRevenue(adAdapter as AdAdapter, adAdapter.adInfo, true)
    }

    override fun dispatchAdShowFailed(
        adAdapter: com.elvelin.inventory.navidad.core.adapters.BaseAdAdapter,
        error: AdShowError?,
        siriusError: SiriusError?
    ) {
        logger().debug("AdAdapter = ${adAdapter.adProviderId}")
        if (adAlreadyShowFailed) {
            logger().debug("Ad already show failed, ignore others.")
            return
        }
        adAlreadyShowFailed = true
        // The show-failed flag is set even when no callback is registered, so a failure reported
        // before a callback is set is never delivered.
        if (_adAdapterShowCallback != null) {
            val requestContext = adAdapter.requestContext
            appServices.lifecycleTelemetry.emit(
                adapterLifecycleEvent(
                    "adp-ad-show-failed",
                    adAdapter as com.elvelin.inventory.navidad.core.adapters.AdAdapter,
                    elapsedMs = requestContext?.let {
                        (it.adShowResolvedTimestamp - it.storedBaseline())
                    },
                    failReason = error?.adAdapterShowErrors?.reason,
                    errorMessage = error?.errorMessage,
                    precheckfilled = true
                )
            )

            _adAdapterShowCallback?.adShowFailed(
                adAdapter as AdAdapter,
                siriusError ?: error?.toSiriusError() ?: SiriusError(ShowCode.UNKNOWN)
            )
        } else {
            logger().debug("adAdapterShowCallback = null")
        }

    }

    private fun com.elvelin.inventory.api.adapter.errors.AdShowError.toSiriusError(): SiriusError {
        // The when covers every AdAdapterShowErrors value, so adding a value to that enum means
        // adding a branch here; OTHER maps to UNKNOWN.
        val code = when (adAdapterShowErrors) {
            com.elvelin.inventory.api.adapter.errors.AdAdapterShowErrors.AD_NOT_READY ->
                ShowCode.AD_NOT_READY
            com.elvelin.inventory.api.adapter.errors.AdAdapterShowErrors.AD_EXPIRED ->
                ShowCode.AD_EXPIRED
            com.elvelin.inventory.api.adapter.errors.AdAdapterShowErrors.AD_INCOMPLETE ->
                ShowCode.AD_INCOMPLETE
            com.elvelin.inventory.api.adapter.errors.AdAdapterShowErrors.OTHER ->
                ShowCode.UNKNOWN
        }
        return SiriusError(
            code = code,
            message = errorMessage ?: adAdapterShowErrors.reason
        )
    }

    override fun dispatchAdClicked(adAdapter: com.elvelin.inventory.navidad.core.adapters.BaseAdAdapter) {
        logger().debug("AdAdapter = ${adAdapter.adProviderId}")
        adAdapter.callbackVerification.testSdkVerification(
            adAlreadyLoaded = adAlreadyLoaded,
            adAlreadyShown = adAlreadyShown,
            adAlreadyShownForCallback = adAlreadyShownForCallback,
            adAlreadyClicked = true,
            adAlreadyDismissed = adAlreadyDismissed
        )
        // Clicks have no early return on the flag, so every click emits an event and reaches
        // adClicked; the flag is only set afterwards for later verification calls.
        if (_adAdapterShowCallback != null) {
            val requestContext = adAdapter.requestContext
            appServices.lifecycleTelemetry.emit(
                adapterLifecycleEvent(
                    "adp-ad-clicked",
                    adAdapter as com.elvelin.inventory.navidad.core.adapters.AdAdapter,
                    elapsedMs = requestContext?.let {
                        (it.adClickedTimestamp - it.adShowResolvedTimestamp)
                    }
                )
            )

            _adAdapterShowCallback?.adClicked(adAdapter as AdAdapter)
        } else {
            logger().debug("adAdapterShowCallback = null")
        }
        adAlreadyClicked = true
    }

    override fun dispatchAdCompleted(adAdapter: com.elvelin.inventory.navidad.core.adapters.BaseAdAdapter) {
        logger().debug("AdAdapter = ${adAdapter.adProviderId}")
        // Completion is deduplicated but does not check whether a show callback exists; the
        // telemetry is emitted anyway and the callback call is skipped when it is null.
        if (adAlreadyCompleted) {
            logger().debug("Ad already completed, ignore others.")
            return
        }
        adAlreadyCompleted = true
        val requestContext = adAdapter.requestContext
        appServices.lifecycleTelemetry.emit(
            adapterLifecycleEvent(
                "adp-reward-earned",
                adAdapter as com.elvelin.inventory.navidad.core.adapters.AdAdapter,
                elapsedMs = requestContext?.let {
                    (it.adRewardedTimestamp - it.adShowResolvedTimestamp)
                }
            )
        )
        _adAdapterShowCallback?.adCompleted(adAdapter as AdAdapter)
    }

    override fun dispatchAdDismissed(adAdapter: com.elvelin.inventory.navidad.core.adapters.BaseAdAdapter) {
        logger().debug("AdAdapter = ${adAdapter.adProviderId}")
        adAdapter.callbackVerification.testSdkVerification(
            adAlreadyLoaded = adAlreadyLoaded,
            adAlreadyShown = adAlreadyShown,
            adAlreadyShownForCallback = adAlreadyShownForCallback,
            adAlreadyClicked = adAlreadyClicked,
            adAlreadyDismissed = true
        )
        if (adAlreadyDismissed) {
            logger().debug("Ad already dismissed, ignore others.")
            return
        }
        // Set before the callback check, so a dismissal that arrives with no callback is not
        // replayed later.
        adAlreadyDismissed = true
        if (_adAdapterShowCallback != null) {
            val requestContext = adAdapter.requestContext
            // Banner and MREC units, and adapters without a request context, get no closed event,
            // but adDismissed is still called for them.
            if (requestContext != null &&
                requestContext.adUnit.type != com.elvelin.inventory.api.core.AdTypes.BANNER &&
                requestContext.adUnit.type != com.elvelin.inventory.api.core.AdTypes.MREC
            ) {
                appServices.lifecycleTelemetry.emit(
                    adapterLifecycleEvent(
                        "adp-ad-closed",
                        adAdapter as com.elvelin.inventory.navidad.core.adapters.AdAdapter,
                        elapsedMs = requestContext.let {
                            (it.adEndedTimestamp - it.adShowResolvedTimestamp)
                        }
                    )
                )
            }

            _adAdapterShowCallback?.adDismissed(adAdapter as AdAdapter)
        } else {
            logger().debug("adAdapterShowCallback = null")
        }
    }

    override fun dispatchAdExpanded(adAdapter: com.elvelin.inventory.navidad.core.adapters.BaseAdAdapter) {
        logger().debug("AdAdapter = ${adAdapter.adProviderId}")
        val requestContext = adAdapter.requestContext ?: return
        // Records the expansion time in the shared request context, where dispatchAdCollapsed
        // reads it back; with no context the event and the callback are both skipped.
        requestContext.adExpandedTimestamp = System.currentTimeMillis()
        appServices.lifecycleTelemetry.emit(
            adapterLifecycleEvent(
                "adp-ad-expanded",
                adAdapter as com.elvelin.inventory.navidad.core.adapters.AdAdapter
            )
        )

        _adAdapterShowCallback?.onAdExpanded(adAdapter as AdAdapter)
    }

    override fun dispatchAdCollapsed(adAdapter: com.elvelin.inventory.navidad.core.adapters.BaseAdAdapter) {
        logger().debug("AdAdapter = ${adAdapter.adProviderId}")
        val requestContext = adAdapter.requestContext ?: return
        // A value of zero or less counts as never expanded and gives a null elapsed time. Expanded
        // at 1000 and collapsed at 4500 reports 3500 ms.
        val expandedTimestamp = requestContext.adExpandedTimestamp.takeIf { it > 0L }
        appServices.lifecycleTelemetry.emit(
            adapterLifecycleEvent(
                "adp-ad-collapsed",
                adAdapter as com.elvelin.inventory.navidad.core.adapters.AdAdapter,
                elapsedMs = expandedTimestamp?.let { System.currentTimeMillis() - it }
            )
        )

        _adAdapterShowCallback?.onAdCollapsed(adAdapter as AdAdapter)
    }

    /**
     * Returns true, meaning the caller skips its event, only when the filter reason is
     * no-connection and the selection context already marks a no-connection filter; every other
     * reason returns false with no side effects.
     */
    private fun isAlreadyNoConnectionFiltered(
        adapterFilterReason: String?,
        requestContext: com.elvelin.inventory.navidad.core.selection.RequestContext,
        adAdapter: com.elvelin.inventory.navidad.core.adapters.AdAdapter
    ): Boolean {
        if ("no-connection" == adapterFilterReason) {
            // if there is no internet connection
            // not notifying others than first provider
            val selectionContext = requestContext.selectionContext
            if (selectionContext.isAlreadyNoConnectionFilteredAdapter) {
                // already fired for first provider
                // do not fire for other providers
                logger().debug("Not firing filtered event for [no-connection] for other than first provider")
                return true
            } else {
                // On a first no-connection filter, replaces the adapter's request context with a
                // new RequestContext built from the old fields and a copy of the selection context
                // in which the marker is false; fields not passed to the constructor take its
                // defaults.
                val updatedSelectionContext = selectionContext.copy(isAlreadyNoConnectionFilteredAdapter = false)
                adAdapter.requestContext = com.elvelin.inventory.navidad.core.selection.RequestContext(
                    requestContext.requestId,
                    updatedSelectionContext,
                    requestContext.requestIndex,
                    requestContext.adUnit,
                    rtbContexts = requestContext.rtbContexts,
                    adjustmentFactor = requestContext.adjustmentFactor
                )
            }
        }
        return false
    }

    override fun cleanup() {
        logger().debug("cleanup()")
        // Clears the load callbacks and all flags under the lock so that no load dispatch is
        // caught halfway. The show callback is nulled after the lock is released, and the pending
        // adapter is dropped by resetDispatcher.
        adAdapterLoadCallbackLock.lock()
        try {
            adAdapterLoadCallback = null
            adAdapterProcessorLoadCallback = null
            resetDispatcher()
        } finally {
            adAdapterLoadCallbackLock.unlock()
        }
        _adAdapterShowCallback = null
    }

    override fun setAdAdapterShowCallback(callback: AdAdapterShowCallback?) {
        // The callback is stored before delivery because deliverAdShownForCallback dereferences
        // the field with !!; passing null only clears it, and any pending adapter keeps waiting.
        _adAdapterShowCallback = callback
        val pending = pendingAdShownAdapter
        if (callback != null && pending != null) {
            // Cleared before delivery so that a re-entrant set from inside the callback cannot
            // deliver the same adapter twice.
            pendingAdShownAdapter = null
            deliverAdShownForCallback(pending)
        }
    }

    /**
     * Unlike dispatchAdLoaded, this has no deduplication and emits no telemetry; it only forwards
     * to the processor callback under the same lock.
     */
    override fun invokeAdLoaded(adAdapter: com.elvelin.inventory.navidad.core.adapters.BaseAdAdapter) {
        adAdapterLoadCallbackLock.lock()
        try {
            if (adAdapterProcessorLoadCallback != null) {
                adAdapterProcessorLoadCallback?.adLoaded(adAdapter as com.elvelin.inventory.navidad.core.adapters.AdAdapter)
            } else {
                logger().debug("adAdapterLoadCallback = null")
            }
        } finally {
            adAdapterLoadCallbackLock.unlock()
        }
    }

    /**
     * Sends the full error object, not just the enum, and does nothing when no processor callback
     * is set.
     */
    override fun invokeAdLoadFailed(
        adAdapter: com.elvelin.inventory.navidad.core.adapters.BaseAdAdapter,
        error: com.elvelin.inventory.api.adapter.errors.AdRequestError
    ) {
        adAdapterLoadCallbackLock.lock()
        try {
            if (adAdapterProcessorLoadCallback != null) {
                adAdapterProcessorLoadCallback?.adLoadFailed(
                    adAdapter as com.elvelin.inventory.navidad.core.adapters.AdAdapter, error
                )
            }
        } finally {
            adAdapterLoadCallbackLock.unlock()
        }
    }

    override fun trackAdRequested(
        adAdapter: AdAdapter,
        params: com.elvelin.inventory.navidad.core.adapters.AdAdapterCallbackDispatcherParams?,
        floorPriceEventData: Map<String, Any?>?,
        floorPrice: java.math.BigDecimal?,
        externalFloorPrice: java.math.BigDecimal?
    ) {
        logger().debug("AdAdapter = ${adAdapter.adProviderId}")
        val requestContext = adAdapter.requestContext ?: return
        requestContext.adRequestedTimestamp
        appServices.lifecycleTelemetry.emit(
            adapterLifecycleEvent(
                "adp-ad-requested", adAdapter,
                denominationUsd = (floorPrice ?: externalFloorPrice)?.toDouble(),
                lifecycleContext = lifecycleContextJson(
                    score = params?.score,
                    adjustedScoreFactor = params?.adjustedScoreFactor,
                    floorPriceEventData = floorPriceEventData
                )
            )
        )
    }

    override fun trackAdLoaded(adAdapter: AdAdapter, params: com.elvelin.inventory.navidad.core.adapters.AdAdapterCallbackDispatcherParams?) {
        logger().debug("AdAdapter = ${adAdapter.adProviderId}")
        val requestContext = adAdapter.requestContext ?: return
        // Shares its flag with dispatchAdLoaded and trackHbLoaderAdLoaded, so only one loaded
        // event of any kind is emitted per lifecycle. The null-context return comes first and
        // leaves the flag unset.
        if (adAlreadyLoaded) {
            logger().debug("Ad already loaded, ignore others.")
            return
        }
        adAlreadyLoaded = true
        appServices.lifecycleTelemetry.emit(
            adapterLifecycleEvent(
                "adp-ad-loaded", adAdapter,
                elapsedMs = requestContext.adLoadResolvedTimestamp - requestContext.adRequestedTimestamp,
                precheckfilled = true
            )
        )
    }

    override fun trackAdRequestFiltered(adAdapter: AdAdapter, adapterFilter: AdapterFilter) {
        val requestContext = adAdapter.requestContext ?: return

        // The same no-connection and offline-storage suppression as the dispatch path, applied
        // here without any callback being involved.
        if (isAlreadyNoConnectionFiltered(adapterFilter.filterReason, requestContext, adAdapter)) {
            return
        }

        // events for ad storage failure should not be fired for offline ads
        if (adAdapter.isOfflineAd()) {
            if (adapterFilter.filterReason == "already-in-storage") {
                logger().debug("Not firing filtered event for [already-in-storage] for offline ads")
                return
            }
        }

        // Filters of the HB data type are never reported, a case only this track path checks.
        if (adapterFilter.adapterFilterType == AdapterFilters.HB_DATA_FILTER) {
            logger().debug("Not firing filtered event for missing hb data")
            return
        }

        appServices.lifecycleTelemetry.emit(
            adapterLifecycleEvent(
                "int-ad-request-filtered",
                adAdapter,
                filterReason = adapterFilter.filterReason
            )
        )
    }

    override fun trackAdLoadFailed(
        adAdapter: AdAdapter,
        error: AdRequestError?,
        params: AdAdapterCallbackDispatcherParams?
    ) {
        logger().debug("AdAdapter = ${adAdapter.adProviderId}")
        val requestContext = adAdapter.requestContext ?: return
        // Uses the same flag as dispatchAdLoadFailed, so a failure already reported on either path
        // silences the other.
        if (adAlreadyLoadFailed) {
            logger().debug("Ad already load failed, ignore others.")
            return
        }

        adAlreadyLoadFailed = true

        val failReason = error?.adAdapterLoadError?.reason
        appServices.lifecycleTelemetry.emit(
            adapterLifecycleEvent(
                loadFailEventId(failReason),
                adAdapter,
                elapsedMs = requestContext.adLoadResolvedTimestamp - requestContext.adRequestedTimestamp,
                failReason = failReason.takeIf { it != com.elvelin.inventory.api.adapter.errors.AdAdapterLoadErrors.NO_FILL.reason },
                errorMessage = error?.errorMessage
            )
        )
    }

    override fun trackHbLoaderAdRequested(adAdapter: AdAdapter) {
        logger().debug("AdAdapter = ${adAdapter.adProviderId}")
        // Requires a request context even though none of its fields are read, so adapters without
        // one emit nothing.
        adAdapter.requestContext ?: return
        appServices.lifecycleTelemetry.emit(
            adapterLifecycleEvent(
                "adp-rtb-loader-requested", adAdapter
            )
        )
    }

    override fun trackHbLoaderAdRequestFiltered(adAdapter: AdAdapter, adapterFilter: AdapterFilter) {
        logger().debug("AdAdapter = ${adAdapter.adProviderId}")
        val requestContext = adAdapter.requestContext ?: return

        // Subject to the no-connection check, but without the offline-storage and HB-data
        // suppression that trackAdRequestFiltered applies.
        if (isAlreadyNoConnectionFiltered(adapterFilter.filterReason, requestContext, adAdapter)) {
            return
        }

        appServices.lifecycleTelemetry.emit(
            adapterLifecycleEvent(
                "int-rtb-loader-request-filtered",
                adAdapter,
                filterReason = adapterFilter.filterReason
            )
        )
    }

    override fun trackHbLoaderAdLoaded(adAdapter: AdAdapter, eventData: Map<String, String>?) {
        logger().debug("AdAdapter = ${adAdapter.adProviderId}")
        val requestContext = adAdapter.requestContext ?: return
        // Uses the ordinary loaded flag, so an HB loader load and a regular load in the same
        // lifecycle emit only whichever comes first.
        if (adAlreadyLoaded) {
            logger().debug("Ad already loaded, ignore others.")
            return
        }
        adAlreadyLoaded = true
        appServices.lifecycleTelemetry.emit(
            adapterLifecycleEvent(
                "adp-rtb-loader-loaded", adAdapter,
                elapsedMs = requestContext.adLoadResolvedTimestamp - requestContext.adRequestedTimestamp,
                precheckfilled = true,
                isHbLoader = true
            )
        )
    }

    override fun trackHbLoaderAdLoadFailed(adAdapter: AdAdapter, error: AdRequestError?) {
        logger().debug("AdAdapter = ${adAdapter.adProviderId}")
        val requestContext = adAdapter.requestContext ?: return
        // Uses the ordinary load-failed flag, so it is blocked by an earlier regular load failure
        // and blocks a later one.
        if (adAlreadyLoadFailed) {
            logger().debug("Ad already hb load failed, ignore others.")
            return
        }
        adAlreadyLoadFailed = true

        val failReason = error?.adAdapterLoadError?.reason
        appServices.lifecycleTelemetry.emit(
            adapterLifecycleEvent(
                rtbLoadFailEventId(failReason),
                adAdapter,
                elapsedMs = requestContext.adLoadResolvedTimestamp - requestContext.adRequestedTimestamp,
                failReason = failReason.takeIf { it != com.elvelin.inventory.api.adapter.errors.AdAdapterLoadErrors.NO_FILL.reason },
                errorMessage = error?.errorMessage
            )
        )
    }

    /**
     * Maps only the exact no-fill reason to the no-fill event; any other value, including null,
     * gives the generic failure id.
     */
    private fun loadFailEventId(failReason: String?): String =
        if (failReason == com.elvelin.inventory.api.adapter.errors.AdAdapterLoadErrors.NO_FILL.reason)
            "adp-ad-load-nofill"
        else
            "adp-ad-load-failed"

    private fun rtbLoadFailEventId(failReason: String?): String =
        if (failReason == com.elvelin.inventory.api.adapter.errors.AdAdapterLoadErrors.NO_FILL.reason)
            "adp-rtb-loader-nofill"
        else
            "adp-rtb-loader-load-failed"

    /**
     * True after the first load signal from dispatchAdLoaded, trackAdLoaded or
     * trackHbLoaderAdLoaded, whether or not any callback received it; it becomes false again only
     * after a reset.
     */
    override val isAdLoaded get() = adAlreadyLoaded

    /**
     * Runs without the lock when called directly, and clears the revenue counter and pending
     * adapter so that the next lifecycle again skips its first revenue and starts with nothing
     * buffered.
     */
    override fun resetDispatcher() {
        adAlreadyClicked = false
        adAlreadyLoaded = false
        adAlreadyLoadFailed = false
        adAlreadyShown = false
        adAlreadyShowFailed = false
        adAlreadyDismissed = false
        adAlreadyCompleted = false
        adAlreadyShownForCallback = false
        adAlreadyPreloadRequested = false
        adAlreadyPreloadRequestFiltered = false
        adAlreadyPreloaded = false
        adAlreadyPreloadFailed = false
        revenueCallbackCount = 0
        pendingAdShownAdapter = null
    }

    override fun setAdAdapterLoadCallback(callback: AdAdapterLoadCallback?) {
        // Assigned outside the lock that dispatch and cleanup use when reading this field.
        adAdapterLoadCallback = callback
    }

    override fun setAdAdapterProcessorLoadCallback(callback: AdAdapterProcessorLoadCallback?) {
        adAdapterProcessorLoadCallback = callback
    }
}
