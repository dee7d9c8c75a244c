/*
 * Runs a tail mediation block that loads its processors against the previous block's winner,
 * timing each run and recording the loaded processor as the block result. canLoadProcessor reads
 * previousBlockResult to skip work when the previous winner is already a tail mediation processor.
 * loadProcessor hands that winner and the adjustment factor to the processor.
 * resolveProcessorState then stores any loaded processor and its score in currentBlockResult and
 * sets hasLoadedProcessor.
 */
package com.elvelin.inventory.navidad.core.selection.blocks

import android.app.Activity
import com.elvelin.inventory.navidad.core.adapters.AdAdapter
import com.elvelin.inventory.navidad.core.selection.AdSelectors
import com.elvelin.inventory.navidad.core.selection.context.SelectionContext
import com.elvelin.inventory.navidad.core.selection.context.SelectorControllerContext
import com.elvelin.inventory.navidad.core.selection.processors.AdSelectorProcessor
import com.elvelin.inventory.navidad.logging.logger
import com.elvelin.inventory.navidad.o7.config.NavidAdConfig
import kotlin.time.measureTime

internal class TailMediationBlock(
    blockType: MediationBlockType,
    blockConfigurationItem: NavidAdConfig.BlockItemConfig,
    blockIndex: Int,
    selector: AdSelectors,

    adAdapters: List<AdAdapter>,
    processor: List<AdSelectorProcessor>?
) : BaseMediationBlock(blockType, blockConfigurationItem, blockIndex, selector, adAdapters, processor) {
    @Throws(InterruptedException::class)
    override fun process(
        activity: Activity,
        selectionContext: SelectionContext,
        selectorControllerContext: SelectorControllerContext,
        previousResult: MediationBlockResult?
    ) {
        // Elapsed time is added to timeProcessing, accumulating over repeated calls.
        timeProcessing += measureTime { super.process(activity, selectionContext, selectorControllerContext, previousResult) }
    }

    /**
     * Unlike the offline and waterfall blocks, passes the previous best processor and
     * adjustmentFactor instead of null; the processor is null when there is no previous result.
     */
    override fun loadProcessor(
        processor: AdSelectorProcessor,
        selectorControllerContext: SelectorControllerContext,
        activity: Activity
    ) = processor.load(
        newSelectionContext,
        selectorControllerContext,
        activity,
        blockIndex,
        null,
        previousBlockResult?.mostValuableProcessor,
        null,
        adjustmentFactor
    )

    /**
     * A missing previous result or winner compares as null, which differs from TAIL_MEDIATION and
     * so loads. Only a previous tail mediation winner yields SKIP, never STOP.
     */
    override fun canLoadProcessor(processor: AdSelectorProcessor) =
        if (previousBlockResult?.mostValuableProcessor?.type != AdSelectorProcessor.Types.TAIL_MEDIATION) {
            logger().debug("[Block][${processor.adUnit.type}][${blockType}] - Load tail mediation processor - $blockId")
            BlockLoadingStatus.LOAD
        } else {
            logger().debug("[Block][${processor.adUnit.type}][${blockType}] - Skip tail mediation processor - $blockId")
            BlockLoadingStatus.SKIP
        }

    override fun resolveProcessorState(
        processor: AdSelectorProcessor,
        processorState: AdSelectorProcessor.States
    ) {
        if (processorState == AdSelectorProcessor.States.LOADED) {
            // Extra score logging happens only for tail mediation processors. A null score is
            // shown as 0.0, though the stored clearing value keeps the null.
            if (processor.type == AdSelectorProcessor.Types.TAIL_MEDIATION) {
                logger().debug("[Block][${processor.adUnit.type}][${blockType}] - Loader score = ${processor.adAdapter.score ?: 0.0}, c = ${adjustmentFactor}, best previous score ${previousBlockResult?.clearingValue}")
            }
            logger().debug("[Block][${processor.adUnit.type}][${blockType}] - Saving processor ${processor.adAdapter.adProviderId}")
            val result = MediationBlockResult(
                mostValuableProcessor = processor,
                clearingValue = processor.adAdapter?.score,
                selectionContext = newSelectionContext
            )
            hasLoadedProcessor = true
            // Each LOADED state overwrites currentBlockResult, so with several processors the last
            // one to load is kept, whatever its score.
            currentBlockResult = result
        }
    }
}
