/*
 * Runs a waterfall block that loads processors until one succeeds, timing each run and keeping the
 * latest loaded processor as the block result. canLoadProcessor and resolveProcessorState share
 * the hasLoadedProcessor flag. Once a load succeeds, the flag is set, and that stops further
 * loading during the first iteration. During that iteration, a processor scoring below the
 * previous block's scaled clearing value also stops the block.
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

internal class SDKWaterfallMediationBlock(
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
        // Accumulates across calls rather than resetting.
        timeProcessing += measureTime { super.process(activity, selectionContext, selectorControllerContext, previousResult) }
    }

    override fun loadProcessor(
        processor: AdSelectorProcessor,
        selectorControllerContext: SelectorControllerContext,
        activity: Activity
    ) = processor.load(newSelectionContext, selectorControllerContext, activity, blockIndex, null, null, null, null)

    /**
     * Outside the FIRST iteration every processor is loaded, with no price check and no stop after
     * a success.
     */
    override fun canLoadProcessor(processor: AdSelectorProcessor) =
        if (blockIteration == BlockIteration.FIRST && hasLoadedProcessor) {
            BlockLoadingStatus.STOP
        } else if (blockIteration == BlockIteration.FIRST && !processor.moreValuableThanBlockResult(blockType, previousBlockResult, adjustmentFactor)) {
            logger().debug("[Block][${processor.adUnit.type}][${blockType}] - Processor skipped - ${processor.adAdapter.adProviderId} - below clearing price")

            BlockLoadingStatus.STOP
        } else {
            BlockLoadingStatus.LOAD
        }

    override fun resolveProcessorState(
        processor: AdSelectorProcessor,
        processorState: AdSelectorProcessor.States
    ) {
        if (processorState == AdSelectorProcessor.States.LOADED) {
            logger().debug("[Block][${processor.adUnit.type}][${blockType}] - Saving processor ${processor.adAdapter.adProviderId}")
            // The processor's score becomes the clearing value; if it is null,
            // moreValuableThanBlockResult treats it as 0.0.
            val result = MediationBlockResult(
                mostValuableProcessor = processor,
                clearingValue = processor.adAdapter?.score,
                selectionContext = newSelectionContext
            )
            hasLoadedProcessor = true
            // Each LOADED state overwrites the result, so the last loaded processor is kept, not
            // the highest scored.
            currentBlockResult = result
        }
    }
}
