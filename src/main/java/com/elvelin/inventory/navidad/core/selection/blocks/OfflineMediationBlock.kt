/*
 * Runs a block that lets every processor it is given load, timing each run and marking loaded
 * offline ads as complete. process wraps the inherited processing in measureTime and adds the
 * elapsed time to timeProcessing. The overrides decide whether each processor loads, how it loads,
 * and what happens once it reports a state. Unlike the waterfall and tail blocks, this block's
 * state handler neither records a block result nor sets hasLoadedProcessor.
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

internal class OfflineMediationBlock(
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
        // Adds rather than assigns, so time from repeated process calls accumulates in
        // timeProcessing.
        timeProcessing += measureTime { super.process(activity, selectionContext, selectorControllerContext, previousResult) }
    }

    override fun loadProcessor(
        processor: AdSelectorProcessor,
        selectorControllerContext: SelectorControllerContext,
        activity: Activity
    ) = processor.load(newSelectionContext, selectorControllerContext, activity, blockIndex, null, null, null, null)

    /**
     * Never stops or skips: every processor gets LOAD, and the offline check only decides whether
     * to log.
     */
    override fun canLoadProcessor(processor: AdSelectorProcessor): BlockLoadingStatus {
        if (processor.adAdapter?.isOfflineAd() == true) {
            logger().debug("[Block][${processor.adUnit.type}][${blockType}] - Load offline processor - $blockId")
        }
        return BlockLoadingStatus.LOAD
    }

    override fun resolveProcessorState(
        processor: AdSelectorProcessor,
        processorState: AdSelectorProcessor.States
    ) {
        // States other than LOADED and processors that are not offline are ignored; postLoaded
        // runs only for a loaded offline ad.
        if (processorState == AdSelectorProcessor.States.LOADED && processor.adAdapter.isOfflineAd()) {
            logger().debug("[Block][${processor.adUnit.type}][${blockType}] - Offline processor completed")
            processor.postLoaded()
        }
    }
}
