/*
 * Runs a dynamic mediation pass on top of the hybrid mediation selector. The first non-offline
 * common or renderer processor that loads is held as a pre-cached candidate instead of being
 * posted at once. While a candidate is held, later non-tail processors are skipped. A tail
 * mediation processor either replaces the candidate by loading itself or falls back to it on
 * failure, timeout or active state. loadPrecached posts the candidate with an RTB LOAD
 * notification, and iterateProcessors clears it at the end of every pass.
 */
package com.elvelin.inventory.navidad.core.selection

import android.app.Activity

import com.elvelin.inventory.navidad.adapters.rtb.RtbAdAdapter
import com.elvelin.inventory.navidad.adapters.rtb.communication.RtbNotificationHandler
import com.elvelin.inventory.navidad.adapters.rtb.communication.RtbNotificationReason
import com.elvelin.inventory.navidad.core.adapters.AdAdapter
import com.elvelin.inventory.navidad.core.common.TaskExecutorService
import com.elvelin.inventory.navidad.core.selection.conditions.StopCondition
import com.elvelin.inventory.navidad.core.selection.context.SelectionContext
import com.elvelin.inventory.navidad.core.selection.context.SelectorControllerContext
import com.elvelin.inventory.navidad.core.selection.processors.AdSelectorProcessor
import com.elvelin.inventory.navidad.core.selection.processors.AdSelectorProcessor.States.ACTIVE
import com.elvelin.inventory.navidad.core.selection.processors.AdSelectorProcessor.States.FAILED
import com.elvelin.inventory.navidad.core.selection.processors.AdSelectorProcessor.States.LOADED
import com.elvelin.inventory.navidad.core.selection.processors.AdSelectorProcessor.States.STOPPED
import com.elvelin.inventory.navidad.core.selection.processors.AdSelectorProcessor.States.TIMEOUT
import com.elvelin.inventory.navidad.core.selection.processors.AdSelectorProcessor.Types.COMMON
import com.elvelin.inventory.navidad.core.selection.processors.AdSelectorProcessor.Types.HB_LOADER
import com.elvelin.inventory.navidad.core.selection.processors.AdSelectorProcessor.Types.HB_RENDERER
import com.elvelin.inventory.navidad.core.selection.processors.AdSelectorProcessor.Types.TAIL_MEDIATION
import com.elvelin.inventory.navidad.core.storage.AdStorageController
import com.elvelin.inventory.navidad.logging.logger

class BaseDynamicMediation01AdSelector(
    hbLoaderAdStorage: AdStorageController,
    taskExecutorService: TaskExecutorService,
    selectorTimeoutSecs: Int,
    private val notificationHandler: RtbNotificationHandler
) : BaseHybridMediation01AdSelector(
    hbLoaderAdStorage,
    null,
    taskExecutorService,
    selectorTimeoutSecs,
    RtbSelectorUtil(),
    notificationHandler
) {
    /**
     * Passed to each processor's load and advanced for every state except STOPPED, so filtered
     * processors do not consume an index.
     */
    private var eventRequestIndex = 0
    /**
     * Non-null blocks loading of further non-tail processors in loadProcessor.
     */
    private var preCachedProcessor: AdSelectorProcessor? = null

    override val adSelectorType: AdSelectors = AdSelectors.DYNAMIC_MEDIATION_01

    @Throws(InterruptedException::class)
    override fun iterateProcessors(
        processors: List<AdSelectorProcessor>,
        adAdapters: List<AdAdapter>,
        activity: Activity,
        selectionContext: SelectionContext,
        selectorControllerContext: SelectorControllerContext,
        stopConditions: List<StopCondition>
    ): List<StopCondition> {
        val result = super.iterateProcessors(
            processors, adAdapters, activity, selectionContext,
            selectorControllerContext, stopConditions
        )
        // loadPrecached returns at once when nothing is held, so in effect any candidate still
        // held is posted, whatever the stop result.
        if (result.isEmpty() || preCachedProcessor != null) {
            loadPrecached()
        }
        preCachedProcessor = null
        return result
    }

    @Throws(InterruptedException::class)
    override fun loadProcessor(
        processor: AdSelectorProcessor, adAdapters: List<AdAdapter>,
        selectionContext: SelectionContext,
        selectorControllerContext: SelectorControllerContext, activity: Activity,
        lastProcessor: AdSelectorProcessor?
    ) {
        // RTB loaders get the deduplicated bidder creative APIs and preloaded tokens; for every
        // other processor the inherited clearing price is overwritten with that adapter's score,
        // which may be null.
        if (processor.type == HB_LOADER && processor.adAdapter is RtbAdAdapter) {
            processor.creativeApis = getBidderCreativeSupportApis(adAdapters)
            preloadHBTokensWithTimeout(activity, processor, adAdapters)
        } else {
            clearingPrice = processor.adAdapter.score
        }
        // Tail mediation still loads while a candidate is held, since its outcome decides whether
        // the candidate is replaced or used.
        if (preCachedProcessor != null && processor.type != TAIL_MEDIATION) {
            logger().debug(
                "Processor ${processor.adAdapter.adProviderId} " +
                        "load skipped because we have one pre cached"
            )
            return
        }
        val processorState = processor.load(
            selectionContext, selectorControllerContext, activity, eventRequestIndex,
            getCachedTokensForAdapter(selectorControllerContext, processor),
            preCachedProcessor,
            null, null
        )
        resolveProcessorState(
            processor, processorState, lastProcessor
        )
    }

    override fun resolveProcessorState(
        processor: AdSelectorProcessor, processorState: AdSelectorProcessor.States,
        lastProcessor: AdSelectorProcessor?
    ) {
        if (processorState != STOPPED) {
            // Example: states LOADED, STOPPED, FAILED load with indices 0, 1 and 1, leaving the
            // counter at 2.
            eventRequestIndex++
        }
        when (processor.type) {
            TAIL_MEDIATION -> handleTailMediation(processorState, processor)
            COMMON, HB_RENDERER -> handleCommonOrRenderer(
                processorState,
                processor,
                lastProcessor
            )
            HB_LOADER -> logger().debug("Processor hb load")
            else -> logger().debug("Unsupported processor type: ${processor.type}!")
        }
    }

    private fun handleTailMediation(
        processorState: AdSelectorProcessor.States,
        processor: AdSelectorProcessor
    ) {
        when (processorState) {
            // A loaded tail result wins: it is posted, and the held candidate is cleaned up and
            // dropped without a LOAD notification.
            LOADED -> {
                updateClearingPrice(processor)
                processor.postLoaded()
                preCachedProcessor?.cleanUp()
                preCachedProcessor = null
            }
            STOPPED -> logger().debug("Processor filtered")
            // On failure, timeout or a still-active tail, the held candidate, if any, is posted
            // instead.
            FAILED, TIMEOUT, ACTIVE -> {
                loadPrecached()
                preCachedProcessor = null
                logger().debug("Processor pre cache used")
            }
            else -> {}
        }
    }

    private fun handleCommonOrRenderer(
        processorState: AdSelectorProcessor.States,
        processor: AdSelectorProcessor,
        lastProcessor: AdSelectorProcessor?
    ) {
        when (processorState) {
            LOADED -> {
                updateClearingPrice(processor)
                // Offline ads are posted straight away and never become the held candidate.
                if (processor.adAdapter.isOfflineAd()) {
                    processor.postLoaded()
                } else {
                    preCachedProcessor = processor

                    // Since processor here is common or renderer, this holds only when it is the
                    // same object as lastProcessor; the candidate is then posted and released at
                    // once rather than waiting for a tail result or iterateProcessors.
                    if (lastProcessor?.type != TAIL_MEDIATION && lastProcessor == processor) {
                        loadPrecached()
                        preCachedProcessor = null
                    }
                }
            }
            else -> Unit
        }
    }

    private fun updateClearingPrice(processor: AdSelectorProcessor) {
        // A null score counts as 0.0 and the price only rises: with 1.2 stored, a score of 1.5
        // sets 1.5, while null or 1.0 leaves 1.2.
        val score = processor.adAdapter.score ?: 0.0
        if (score > (clearingPrice ?: 0.0)) {
            clearingPrice = score
        }
    }

    private fun loadPrecached() {
        // Does not clear the field itself; each caller sets preCachedProcessor to null afterwards.
        val processor = preCachedProcessor ?: return
        processor.postLoaded()
        // A missing request context yields an empty RTB context list; the renderer id is the
        // posted adapter's provider id.
        notificationHandler.invokeNotification(
            RtbNotificationReason.LOAD,
            processor.adAdapter.requestContext?.rtbContexts ?: listOf(),
            adSelectorId,
            rendererId = processor.adAdapter.adProviderId
        )
    }
}
