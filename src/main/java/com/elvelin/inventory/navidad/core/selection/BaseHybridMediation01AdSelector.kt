/*
 * Runs an ad selection as repeated rounds over a list of processors and returns a result once a
 * stop condition is met. startSelection wraps runSelectionLoop in started and finished telemetry
 * events. runSelectionLoop calls iterateProcessors once per round with a rising iteration number.
 * Each round preloads all processors under one timeout, then loads them in order and checks stop
 * conditions before each one. Header-bidding tokens generated for RTB loader processors are cached
 * in rtbImpressionExtension so later adapters in the same round can reuse them. When the loop
 * ends, a MISS notification is sent for the winning RTB contexts in the two HB storages, and their
 * results for the selection are expired.
 */
package com.elvelin.inventory.navidad.core.selection

import android.app.Activity

import com.elvelin.inventory.navidad.AppServices
import com.elvelin.inventory.navidad.adapters.rtb.RtbAdAdapter
import com.elvelin.inventory.navidad.adapters.rtb.communication.RtbNotificationHandler
import com.elvelin.inventory.navidad.adapters.rtb.communication.RtbNotificationReason
import com.elvelin.inventory.navidad.core.adapters.AdAdapter
import com.elvelin.inventory.navidad.core.common.AdSelectorResults
import com.elvelin.inventory.navidad.core.common.TaskExecutorService
import com.elvelin.inventory.navidad.core.selection.conditions.ForceStopCondition
import com.elvelin.inventory.navidad.core.selection.conditions.StopCondition
import com.elvelin.inventory.navidad.core.selection.context.SelectionContext
import com.elvelin.inventory.navidad.core.selection.context.SelectorControllerContext
import com.elvelin.inventory.navidad.core.selection.processors.AdSelectorProcessor
import com.elvelin.inventory.navidad.core.storage.AdStorageController
import com.elvelin.inventory.navidad.logging.logger
import com.elvelin.inventory.navidad.o7.config.NavidAdConfig

import kotlin.time.DurationUnit
import kotlin.time.toDuration

import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import kotlinx.coroutines.withTimeoutOrNull

/**
 * Caps how many characters of each cached token value are logged; for example, a 200-character
 * token is logged as its first 30 characters followed by "...".
 */
private const val CACHED_TOKEN_LOG_SIZE = 30

/**
 * Open so subclasses can override the round, load and state-resolution steps; the two nullable HB
 * storages are read only for the MISS notification and for expiry, and a null storage is skipped.
 */
open class BaseHybridMediation01AdSelector(
    private val hbLoaderAdStorage: AdStorageController?,
    private val preHbLoaderAdStorage: AdStorageController?,
    taskExecutorService: TaskExecutorService,
    selectorTimeoutSecs: Int,
    private val rtbSelectorUtil: RtbSelectorUtil,
    private val notificationHandler: RtbNotificationHandler,
) : BaseAdSelector(
        taskExecutorService = taskExecutorService,
        selectorTimeoutSecs = selectorTimeoutSecs,
    ) {
    override val adSelectorType = AdSelectors.HYBRID_MEDIATION_01
    /**
     * Request index passed to each processor's load, reset to 0 each round; for three processors
     * where the second ends STOPPED, the loads receive 0, 1 and 1.
     */
    private var eventRequestIndex = 0

    /**
     * Bounds the whole preload pass over all processors, and separately each HB token generation
     * call.
     */
    internal val preLoadTimeout = 5.toDuration(DurationUnit.SECONDS)

    /**
     * Holds cached HB token map to be able to reuse for other related adapters
     */
    val rtbImpressionExtension: MutableMap<String, Any> = mutableMapOf()
    /**
     * Set to 0.0 at the start of each round and overwritten with the adapter score of each
     * processor that does not preload RTB tokens, so the MISS notification reports the score of
     * the last such processor loaded.
     */
    protected var clearingPrice: Double? = null

    override fun startSelection(
        activity: Activity,
        adUnitConfig: NavidAdConfig.AdUnitConfig,
        adAdapters: List<AdAdapter>,
        stopConditions: List<StopCondition>,
        adSelectorProcessors: List<AdSelectorProcessor>?,
        adStorageController: AdStorageController,
        appServices: AppServices,
        selectorControllerContext: SelectorControllerContext,
    ): AdSelectorResults {
        logger().debug("startSelection() - Entry")

        this.appServices = appServices

        // A null processor list counts as empty; in that case only the start-failed event is
        // emitted, with no started or finished event, whatever adAdapters holds.
        val processors = adSelectorProcessors ?: emptyList()

        if (processors.isEmpty()) {
            sendAdSelectorStartFailedEvent(appServices, selectorControllerContext)
            logger().debug("startSelection(AdSelectorResults - NO_ADAPTERS) - Exit")
            return AdSelectorResults.NO_ADAPTERS
        }

        // The started event records selectorStartedTimestamp, which the finished event reads to
        // compute processing time, so it must come first.
        sendAdSelectorStartedEvent(appServices, selectorControllerContext)

        val selectionResults =
            runSelectionLoop(
                activity,
                adAdapters,
                processors,
                stopConditions,
                adStorageController,
                selectorControllerContext,
            )

        sendAdSelectorFinishedEvent(appServices, selectorControllerContext, selectionResults)

        logger().debug("startSelection(AdSelectorResults - ${selectionResults.name}) - Exit")
        return selectionResults
    }

    /**
     * Has no iteration limit; it returns only when a round reports at least one active stop
     * condition.
     */
    protected fun runSelectionLoop(
        activity: Activity,
        adAdapters: List<AdAdapter>,
        processors: List<AdSelectorProcessor>,
        stopConditions: List<StopCondition>,
        adStorageController: AdStorageController,
        selectorControllerContext: SelectorControllerContext,
    ): AdSelectorResults {
        logger().debug("runSelectionLoop() - Entry")

        this.adStorageController = adStorageController

        var selectionRequestIndex = 0
        while (true) {
            logger().debug("Current selector iteration - ${selectionRequestIndex}")

            // A fresh SelectionContext is built for every round, carrying that round's iteration
            // number.
            val activeStopConditions =
                iterateProcessors(
                    processors,
                    adAdapters,
                    activity,
                    SelectionContext(
                        iteration = selectionRequestIndex,
                        selectorControllerContext = selectorControllerContext,
                        adSelectorId = adSelectorType.systemName,
                        adStorageController = adStorageController,
                        adType = selectorControllerContext.adUnit.type,
                    ),
                    selectorControllerContext,
                    stopConditions,
                )
            if (activeStopConditions.isNotEmpty()) {
                // Only the first active condition decides the result.
                val selectionResult = activeStopConditions.first().toSelectorResult()
                // The MISS notification reads the storages' results before they are expired for
                // this selection.
                notifyMiss()
                expireSelectionResults(selectorControllerContext)

                logger().debug("processSelector(AdSelectorResults - ${selectionResult.name}) - Exit")

                return selectionResult
            }
            selectionRequestIndex++
        }
    }

    /**
     * Fill is checked first, so a ForceStopCondition that reports fill maps to FINISHED_FILL
     * rather than FINISHED_INTERRUPTED.
     */
    private fun StopCondition.toSelectorResult(): AdSelectorResults =
        if (this.isStoppedWithFill()) {
            AdSelectorResults.FINISHED_FILL
        } else if (this is ForceStopCondition) {
            AdSelectorResults.FINISHED_INTERRUPTED
        } else {
            AdSelectorResults.FINISHED_NO_FILL
        }

    protected open fun iterateProcessors(
        processors: List<AdSelectorProcessor>,
        adAdapters: List<AdAdapter>,
        activity: Activity,
        selectionContext: SelectionContext,
        selectorControllerContext: SelectorControllerContext,
        stopConditions: List<StopCondition>,
    ): List<StopCondition> {
        logger().debug("iterateProcessors() - Entry")

        // Falls back to the round's own context when no loaded adapter exposes a request context.
        var lastSelectionContext = selectionContext
        clearingPrice = 0.0

        // Pre load all processors for given selection
        eventRequestIndex = 0
        preLoadProcessors(processors, activity, selectionContext)

        processors.forEach {
            // Checked with the round's original context before every processor, so a condition
            // already met ends the round before the next processor loads.
            val activeStopConditions = getActiveStopConditions(selectionContext, stopConditions)
            if (activeStopConditions.isNotEmpty()) {
                logger().debug("iterateProcessors() - Exit")
                return activeStopConditions
            }

            // lastProcessor is always the final element of the list, the same for every call, not
            // the processor loaded just before.
            loadProcessor(
                processor = it,
                adAdapters = adAdapters,
                selectionContext = selectionContext,
                selectorControllerContext = selectorControllerContext,
                activity = activity,
                lastProcessor = processors.lastOrNull(),
            )

            lastSelectionContext = it.adAdapter.requestContext?.selectionContext ?: lastSelectionContext
        }

        // Remove generated tokens, clean up for next selection run
        rtbImpressionExtension.clear()
        logger().debug("iterateProcessors() - Exit")

        // The final check uses the last adapter-provided context; an empty result makes
        // runSelectionLoop start another round.
        return getActiveStopConditions(lastSelectionContext, stopConditions)
    }

    /**
     * Pre loads all processors in given list within [preLoadTimeout], before any of them
     * is loaded with [AdSelectorProcessor.load]. Failures and timeouts are ignored.
     */
    private fun preLoadProcessors(
        selectorProcessors: List<AdSelectorProcessor>,
        activity: Activity,
        selectionContext: SelectionContext,
    ) {
        logger().debug("Pre load all processors")

        // runBlocking blocks the calling thread. The timeout covers the whole loop, and
        // runCatching swallows both the timeout and any exception from preLoad, so a throwing
        // processor leaves the ones after it not preloaded.
        runBlocking {
            runCatching {
                withTimeout(preLoadTimeout) {
                    selectorProcessors.forEachIndexed { index, processor ->
                        processor.preLoad(
                            selectionContext = selectionContext,
                            selControllerCtx = selectionContext.selectorControllerContext,
                            activity = activity,
                            idx = index,
                        )
                    }
                }
            }.getOrNull()
        }
        logger().debug("Pre load all processors done")
    }

    /**
     * HB loader and pre-loader processors with RTB adapters get creative APIs and freshly
     * generated tokens before loading; every other processor instead sets clearingPrice from its
     * adapter score.
     */
    open fun loadProcessor(
        processor: AdSelectorProcessor,
        adAdapters: List<AdAdapter>,
        selectionContext: SelectionContext,
        selectorControllerContext: SelectorControllerContext,
        activity: Activity,
        lastProcessor: AdSelectorProcessor?,
    ) {
        if (processor.requiresRtbTokenPreload()) {
            processor.creativeApis = getBidderCreativeSupportApis(adAdapters)
            preloadHBTokensWithTimeout(activity, processor, adAdapters)
        } else {
            clearingPrice = processor.adAdapter.score
        }

        // The token map passed in is a filtered copy of the cache, holding only keys the adapter
        // requests; the three trailing nulls are passed positionally.
        val processorState =
            processor.load(
                selectionContext = selectionContext,
                selectorControllerContext = selectorControllerContext,
                activity = activity,
                requestIndex = eventRequestIndex,
                rtbImpressionExtension = getCachedTokensForAdapter(selectorControllerContext, processor),
                null,
                null,
                null,
            )

        resolveProcessorState(processor, processorState, lastProcessor)
    }

    /**
     * Every state except STOPPED advances the request index. Only LOADED triggers postLoaded and
     * then, for HB renderers, the LOAD notification.
     */
    protected open fun resolveProcessorState(
        processor: AdSelectorProcessor,
        processorState: AdSelectorProcessor.States,
        lastProcessor: AdSelectorProcessor?,
    ) {
        if (processorState != AdSelectorProcessor.States.STOPPED) {
            eventRequestIndex++
        }

        if (processorState == AdSelectorProcessor.States.LOADED) {
            processor.postLoaded()
            invokeHbRendererLoadNotification(processor)
        }
    }

    /**
     * Returns the cached HB tokens whose keys are requested by the processor's RTB adapter,
     * so tokens already generated can be reused.
     */
    fun getCachedTokensForAdapter(
        selectorControllerContext: SelectorControllerContext,
        processor: AdSelectorProcessor,
    ): MutableMap<String, Any> {
        // An active adapter filter for the ad unit means no cached tokens are used
        if (processor.adAdapter.getActiveAdapterFilterByAdUnit(processor.adUnit) != null) {
            // Returns a new empty map, so an adapter with an active filter never sees or changes
            // shared tokens.
            return mutableMapOf()
        }

        // Generated HB Tokens by other adapters will be available in a map, so request those needed
        // by current requesting adapter.
        val requestedBidderKeys = (processor.adAdapter as? RtbAdAdapter)?.rtbBidderPayloadMap?.keys.orEmpty()
        // For example, with cache keys {a, b} and requested keys {b, c}, the result holds only b;
        // toMutableMap yields a separate map, not the cache itself.
        val cachedTokens =
            rtbImpressionExtension
                .filterKeys { key ->
                    requestedBidderKeys.contains(key)
                }.toMutableMap()

        if (cachedTokens.isNotEmpty()) {
            logger().run {
                debug("[RTB] Generated tokens: ${selectorControllerContext.adUnit.type};${processor.adAdapter.adProviderId}; " +
                    "${cachedTokens.map { (key, value) -> "$key to ${value.toString().take(CACHED_TOKEN_LOG_SIZE)}..." }}}}")
            }
        }

        return cachedTokens
    }

    /**
     * Blocks the caller; returns null when generation exceeds preLoadTimeout, in which case
     * nothing is added. The current cache is passed in so the util can see existing tokens;
     * returned entries overwrite cached ones with the same key.
     */
    fun preloadHBTokensWithTimeout(
        activity: Activity,
        processor: AdSelectorProcessor,
        adAdapters: List<AdAdapter>,
    ): Unit? =
        runBlocking {
            withTimeoutOrNull(preLoadTimeout) {
                rtbImpressionExtension.putAll(
                    rtbSelectorUtil
                        .getRtbImpressionExtension(
                            activity,
                            processor,
                            adAdapters,
                            rtbImpressionExtension,
                        ).orEmpty(),
                )
            }
        }

    /**
     * Invokes [RtbNotificationReason.LOAD] notification for an [AdSelectorProcessor] of HB_RENDERER type.
     */
    private fun invokeHbRendererLoadNotification(processor: AdSelectorProcessor?) {
        // A null processor is ignored without sending any notification.
        if (processor == null) return

        if (processor.type == AdSelectorProcessor.Types.HB_RENDERER) {
            notificationHandler.invokeNotification(
                notificationReason = RtbNotificationReason.LOAD,
                rtbContexts = processor.adAdapter.requestContext?.rtbContexts.orEmpty(),
                selectorId = adSelectorId,
                rendererId = processor.adAdapter.adProviderId,
            )
        }
    }

    /**
     * Requires both an RTB adapter and an HB loader or pre-loader type; an RTB adapter used by an
     * HB_RENDERER processor does not qualify.
     */
    private fun AdSelectorProcessor.requiresRtbTokenPreload() =
        adAdapter is RtbAdAdapter &&
            (
                this.type == AdSelectorProcessor.Types.HB_LOADER ||
                    this.type == AdSelectorProcessor.Types.HB_PRE_LOADER
            )

    private fun notifyMiss() {
        // Gathers all stored results from both storages, pre-loader storage first. Results whose
        // adapter is not RTB, or that have no winning context, are dropped.
        val rtbContexts =
            listOf(preHbLoaderAdStorage, hbLoaderAdStorage)
                .mapNotNull { it?.retrieveAdResults(null) }
                .flatten()
                .mapNotNull { (it.adAdapter as? RtbAdAdapter)?.winningContext }

        // Sent even when no RTB contexts were found, carrying the clearing price left by the last
        // round.
        notificationHandler.invokeNotification(
            notificationReason = RtbNotificationReason.MISS,
            rtbContexts = rtbContexts,
            selectorId = adSelectorId,
            clearingPrice = clearingPrice,
            rendererId = null,
        )
    }

    private fun expireSelectionResults(selectorControllerContext: SelectorControllerContext) {
        val selectionId = selectorControllerContext.selectionId
        // A selection id of 0 is treated as no selection, so nothing is expired.
        if (selectionId == 0L) {
            return
        }

        hbLoaderAdStorage?.expireAdResultForSelection(selectionId, null)
        preHbLoaderAdStorage?.expireAdResultForSelection(selectionId, null)
    }

    private fun sendAdSelectorStartedEvent(
        appServices: AppServices,
        selectorControllerContext: SelectorControllerContext,
    ) {
        // Stored so the finished event can compute elapsed time through
        // millisSinceSelectorStarted.
        selectorStartedTimestamp = System.currentTimeMillis()
        appServices.lifecycleTelemetry.emit(
            selectorLifecycleEvent(
                "int-selector-started",
                selectorControllerContext.adUnit,
                selectorControllerContext.selectionId,
                adSelectorId,
            ),
        )
    }

    private fun sendAdSelectorStartFailedEvent(
        appServices: AppServices,
        selectorControllerContext: SelectorControllerContext,
    ) {
        // Reports the NO_ADAPTERS reason, the only case in which this event is emitted.
        appServices.lifecycleTelemetry.emit(
            selectorLifecycleEvent(
                "int-selector-start-failed",
                selectorControllerContext.adUnit,
                selectorControllerContext.selectionId,
                adSelectorId,
                failReason = AdSelectorResults.NO_ADAPTERS.reason,
            ),
        )
    }

    private fun sendAdSelectorFinishedEvent(
        appServices: AppServices,
        selectorControllerContext: SelectorControllerContext,
        selectorResults: AdSelectorResults,
    ) {
        // Reports the elapsed time since the started event together with the reason of the final
        // result.
        appServices.lifecycleTelemetry.emit(
            selectorLifecycleEvent(
                "int-selector-finished",
                selectorControllerContext.adUnit,
                selectorControllerContext.selectionId,
                adSelectorId,
                processingTime = millisSinceSelectorStarted(),
                adLoadResult = selectorResults.reason,
            ),
        )
    }
}
