/*
 * Runs one ad selection over a fixed list of mediation blocks and turns its outcome into a
 * selector result. startSelection checks that blocks exist, emits lifecycle events and times
 * runSelectionLoop. Each loop pass builds a fresh BlockPriorityQueue, processes the best blocks
 * and re-checks the stop conditions, until at least one applies. Across passes the instance keeps
 * the iteration counter and clearingPrice, which the final MISS notification reads. After the
 * loop, stored HB and pre-HB results for the selection are expired.
 */
package com.elvelin.inventory.navidad.core.selection

import android.app.Activity
import com.elvelin.inventory.navidad.AppServices
import com.elvelin.inventory.navidad.adapters.rtb.RtbAdAdapter
import com.elvelin.inventory.navidad.adapters.rtb.communication.RtbNotificationHandler
import com.elvelin.inventory.navidad.adapters.rtb.communication.RtbNotificationReason
import com.elvelin.inventory.navidad.core.adapters.AdAdapter
import com.elvelin.inventory.navidad.core.adapters.AdAdapterResults
import com.elvelin.inventory.navidad.core.common.AdSelectorResults
import com.elvelin.inventory.navidad.core.common.TaskExecutorService
import com.elvelin.inventory.navidad.core.selection.blocks.BlockPriorityQueue
import com.elvelin.inventory.navidad.core.selection.blocks.MediationBlock
import com.elvelin.inventory.navidad.core.selection.blocks.MediationBlockResult
import com.elvelin.inventory.navidad.core.selection.conditions.ForceStopCondition
import com.elvelin.inventory.navidad.core.selection.conditions.StopCondition
import com.elvelin.inventory.navidad.core.selection.context.SelectionContext
import com.elvelin.inventory.navidad.core.selection.context.SelectorControllerContext
import com.elvelin.inventory.navidad.core.selection.processors.AdSelectorProcessor
import com.elvelin.inventory.navidad.core.storage.AdStorageController
import com.elvelin.inventory.navidad.logging.logger
import com.elvelin.inventory.navidad.o7.config.NavidAdConfig
import kotlin.time.Duration
import kotlin.time.TimeSource

internal class BlockMediation01AdSelector(
    private val hbLoaderAdStorage: AdStorageController?,
    private val preHbLoaderAdStorage: AdStorageController?,
    private val notificationHandler: RtbNotificationHandler,
    private val blocks: List<MediationBlock>,
    taskExecutorService: TaskExecutorService,
    selectorTimeoutSecs: Int,
) : BaseAdSelector(taskExecutorService, selectorTimeoutSecs) {
    override val adSelectorType = AdSelectors.BLOCK_MEDIATION_MAX_PRICE_01
    /**
     * Numbers the loop passes of one run; each pass takes the current value and then increments
     * it, so the first pass is iteration 0 and the second is 1.
     */
    private var adSelectorIteration = 0

    /**
     * Clearing value of the winner in the latest filled block; it stays null if no block fills
     * during the run and is sent with the MISS notification.
     */
    private var clearingPrice: Double? = null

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
        this.appServices = appServices

        // With no blocks, only the start-failed event is emitted; no started or finished events
        // follow, and the result is NO_ADAPTERS.
        if (blocks.isEmpty()) {
            sendAdSelectorStartFailedEvent(appServices, selectorControllerContext)
            return AdSelectorResults.NO_ADAPTERS
        }

        sendAdSelectorStartedEvent(appServices, selectorControllerContext)
        // A monotonic mark is not affected by wall-clock changes, and the measured duration covers
        // only the selection loop.
        val start = TimeSource.Monotonic.markNow()
        val result = runSelectionLoop(
            activity = activity,
            stopConditions = stopConditions,
            adStorageController = adStorageController,
            selectorControllerContext = selectorControllerContext,
        )
        val duration = start.elapsedNow()

        // Both finished events carry the same result and duration; they differ only in event name.
        sendAdSelectorFinishedEvent(appServices, selectorControllerContext, result, duration)
        sendAdSelectionFinishedEvent(appServices, selectorControllerContext, result, duration)
        return result
    }

    private fun runSelectionLoop(
        activity: Activity,
        stopConditions: List<StopCondition>,
        adStorageController: AdStorageController,
        selectorControllerContext: SelectorControllerContext,
    ): AdSelectorResults {
        // The counter and clearingPrice are reset here, so values from an earlier run on this
        // instance do not carry into this one.
        this.adStorageController = adStorageController
        adSelectorIteration = 0
        clearingPrice = null

        var stopsActions: List<StopCondition>
        // The loop has no other exit: it ends only when iterateProcessors returns a non-empty list
        // of active stop conditions.
        do {
            logger().debug("Current selector iteration - $adSelectorIteration")

            stopsActions = iterateProcessors(
                activity = activity,
                selectionContext = SelectionContext(
                    adSelectorId = adSelectorType.systemName,
                    iteration = adSelectorIteration++,
                    selectorControllerContext = selectorControllerContext,
                    adStorageController = adStorageController,
                    adType = selectorControllerContext.adUnit.type,
                ),
                selectorControllerContext = selectorControllerContext,
                stopConditions = stopConditions
            )
        } while (stopsActions.isEmpty())

        // When several conditions apply at once, only the first in the list decides the result.
        val result = stopsActions.first().toSelectorResult()
        // notifyMiss reads results from both storages, and it runs before those results are
        // expired for this selection.
        notifyMiss()
        expireSelectionResults(selectorControllerContext.selectionId)
        logger().debug("runSelectionLoop(AdSelectorResults - ${result.name}) - Exit")
        return result
    }

    /**
     * The fill check comes first, so a ForceStopCondition that stopped with fill still maps to
     * FINISHED_FILL; only an unfilled force stop gives FINISHED_INTERRUPTED.
     */
    private fun StopCondition.toSelectorResult() = if (isStoppedWithFill()) {
        AdSelectorResults.FINISHED_FILL
    } else if (this is ForceStopCondition) {
        AdSelectorResults.FINISHED_INTERRUPTED
    } else {
        AdSelectorResults.FINISHED_NO_FILL
    }

    private fun expireSelectionResults(selectionId: Long) {
        // A selection id of 0 skips expiry in both storages.
        if (selectionId != 0L) {
            hbLoaderAdStorage?.expireAdResultForSelection(selectionId, null)
            preHbLoaderAdStorage?.expireAdResultForSelection(selectionId, null)
        }
    }

    /**
     * Collects winning contexts from the pre-HB storage first and then from the HB storage,
     * skipping missing storages, null result lists, adapters that are not RtbAdAdapter, and null
     * contexts; the list may be empty.
     */
    private fun notifyMiss() {
        notificationHandler.invokeNotification(
            notificationReason = RtbNotificationReason.MISS,
            rtbContexts = sequenceOf(preHbLoaderAdStorage, hbLoaderAdStorage)
                .mapNotNull { storage -> storage?.retrieveAdResults(comparator = null) }
                .flatten()
                .mapNotNull { results -> (results.adAdapter as? RtbAdAdapter)?.winningContext }
                .toList(),
            selectorId = adSelectorId,
            clearingPrice = clearingPrice,
            rendererId = null,
        )
    }

    private fun iterateProcessors(
        activity: Activity,
        selectionContext: SelectionContext,
        selectorControllerContext: SelectorControllerContext,
        stopConditions: List<StopCondition>,
    ): List<StopCondition> {
        // Stop conditions are checked before any block work, so a condition that already applies
        // ends this pass without building the queue.
        val stopConditionFromCurrent = getActiveStopConditions(selectionContext, stopConditions)
        if (stopConditionFromCurrent.isNotEmpty()) {
            return stopConditionFromCurrent
        }

        // A new queue is built on every pass from the full block list; the callback emits a
        // block-started event for each block the queue reports.
        val queue = BlockPriorityQueue(
            selectionContext = selectionContext,
            selectorControllerContext = selectorControllerContext,
        )
        queue.buildPriority(
            activity = activity,
            blocks = blocks,
        ) { block ->
            appServices?.lifecycleTelemetry?.emit(
                selectorLifecycleEvent(
                    eventName = "int-selection-block-started",
                    adUnit = selectorControllerContext.adUnit,
                    selectionId = selectorControllerContext.selectionId,
                    selectorId = adSelectorType.systemName,
                    selectionContext = blockContext(
                        blockId = block.blockId,
                        blockIndex = block.blockIndex,
                    ),
                )
            )
        }
        // The callback runs for each block the queue finishes; if several filled blocks are
        // reported, clearingPrice keeps the value from the last one.
        val blockResult = queue.processBestBlocks(
            activity = activity,
        ) { block, isFilled ->
            if (isFilled) {
                // This is null when the block has no current winner, even though the block is
                // reported as filled.
                clearingPrice = block.getCurrentWinner()?.clearingValue

                logger().debug("[Block][${selectionContext.adType}][${block.blockType}] - Block finished - Success - Score $clearingPrice")
            } else {
                logger().debug("[Block][${selectionContext.adType}][${block.blockType}] - Block finished - Failed")
            }

            appServices?.lifecycleTelemetry?.emit(
                selectorLifecycleEvent(
                    eventName = "int-selection-block-finished",
                    adUnit = selectorControllerContext.adUnit,
                    selectionId = selectorControllerContext.selectionId,
                    selectionContext = blockContext(
                        blockId = block.blockId,
                        blockIndex = block.blockIndex,
                    ),
                    processingTime = block.timeProcessing.inWholeMilliseconds,
                    adLoadResult = if (isFilled) {
                        AdAdapterResults.FINISHED_FILL.reason
                    } else AdAdapterResults.FINISHED_NO_FILL.reason
                )
            )
        }

        // This runs before the stop conditions are checked again, so any LOAD notification and
        // postLoaded happen within this pass.
        evaluateFinalBlockResult(blockResult = blockResult)

        // The block result's context is preferred; when processBestBlocks returns null, the
        // context of this pass is used.
        return getActiveStopConditions(
            blockResult?.selectionContext ?: selectionContext, stopConditions
        )
    }


    /**
     * Does nothing when there is no result or no most valuable processor. A LOAD notification is
     * sent only for an HB_RENDERER processor, with an empty context list if the adapter has no
     * request context. postLoaded is called for every processor type, after the notification.
     */
    private fun evaluateFinalBlockResult(
        blockResult: MediationBlockResult?,
    ) {
        blockResult?.mostValuableProcessor?.let { processor ->
            if (processor.type == AdSelectorProcessor.Types.HB_RENDERER) {
                notificationHandler.invokeNotification(
                    notificationReason = RtbNotificationReason.LOAD,
                    rtbContexts = processor.adAdapter.requestContext?.rtbContexts ?: emptyList(),
                    selectorId = adSelectorId,
                    rendererId = processor.adAdapter.adProviderId
                )
            }
            processor.postLoaded()
        }
    }

    private fun sendAdSelectorStartFailedEvent(
        appServices: AppServices,
        selectorControllerContext: SelectorControllerContext,
    ) {
        // Reports NO_ADAPTERS as the fail reason, which matches the value startSelection returns
        // on this path.
        appServices.lifecycleTelemetry.emit(
            selectorLifecycleEvent(
                eventName = "int-selector-start-failed",
                adUnit = selectorControllerContext.adUnit,
                selectionId = selectorControllerContext.selectionId,
                selectorId = adSelectorId,
                failReason = AdSelectorResults.NO_ADAPTERS.reason,
            )
        )
    }

    private fun sendAdSelectorStartedEvent(
        appServices: AppServices,
        selectorControllerContext: SelectorControllerContext,
    ) {
        // A wall-clock start time is stored in the inherited field before the started event is
        // emitted.
        selectorStartedTimestamp = System.currentTimeMillis()

        appServices.lifecycleTelemetry.emit(
            selectorLifecycleEvent(
                eventName = "int-selector-started",
                adUnit = selectorControllerContext.adUnit,
                selectionId = selectorControllerContext.selectionId,
                selectorId = adSelectorId,
            )
        )
    }

    private fun sendAdSelectorFinishedEvent(
        appServices: AppServices,
        selectorControllerContext: SelectorControllerContext,
        selectionResult: AdSelectorResults, duration: Duration
    ) {
        // The processing time is the monotonic loop duration in whole milliseconds, truncated; for
        // example, 1.9 ms is reported as 1.
        appServices.lifecycleTelemetry.emit(
            selectorLifecycleEvent(
                eventName = "int-selector-finished",
                adUnit = selectorControllerContext.adUnit,
                selectionId = selectorControllerContext.selectionId,
                selectorId = adSelectorId,
                processingTime = duration.inWholeMilliseconds,
                adLoadResult = selectionResult.reason,
            )
        )
    }

    private fun sendAdSelectionFinishedEvent(
        appServices: AppServices,
        selectorControllerContext: SelectorControllerContext,
        selectionResult: AdSelectorResults,
        duration: Duration,
    ) {
        // Same payload as the selector-finished event, under the selection-level event name.
        appServices.lifecycleTelemetry.emit(
            selectorLifecycleEvent(
                eventName = "int-selection-finished",
                adUnit = selectorControllerContext.adUnit,
                selectionId = selectorControllerContext.selectionId,
                selectorId = adSelectorId,
                processingTime = duration.inWholeMilliseconds,
                adLoadResult = selectionResult.reason,
            )
        )
    }
}
