package com.elvelin.inventory.navidad.core.selection.blocks

import android.app.Activity
import com.elvelin.inventory.navidad.adapters.rtb.RtbAdAdapter
import com.elvelin.inventory.navidad.adapters.rtb.communication.RtbContext
import com.elvelin.inventory.navidad.core.adapters.AdAdapter
import com.elvelin.inventory.navidad.core.selection.AdSelectors
import com.elvelin.inventory.navidad.core.selection.RtbSelectorUtil
import com.elvelin.inventory.navidad.core.selection.context.SelectionContext
import com.elvelin.inventory.navidad.core.selection.context.SelectorControllerContext
import com.elvelin.inventory.navidad.core.selection.processors.AdSelectorProcessor
import com.elvelin.inventory.navidad.core.selection.processors.AdSelectorProcessor.Types
import com.elvelin.inventory.navidad.logging.logger
import com.elvelin.inventory.navidad.o7.config.NavidAdConfig
import kotlin.time.Duration.Companion.seconds
import kotlin.time.TimeSource
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import kotlinx.coroutines.withTimeoutOrNull

/**
 * HBBiddingMediationBlock is a mediation block that runs header-bidding loaders and then loads the winning renderer.
 * @param [blockType] Type of the block
 * @param [blockConfigurationItem] Configuration of the block from config API
 * @param [blockIndex] Index of the block in the network response
 */
internal class HBBiddingMediationBlock(
    blockType: MediationBlockType,
    blockConfigurationItem: NavidAdConfig.BlockItemConfig,
    blockIndex: Int,
    selector: AdSelectors,
    adAdapters: List<AdAdapter>,
    processor: List<AdSelectorProcessor>?
) : BaseMediationBlock(
    blockType,
    blockConfigurationItem,
    blockIndex,
    selector,
    adAdapters,
    processor
) {
    /**
     * Taken from the last loaded RTB loader's adapter in resolveProcessorState, then checked in
     * canLoadProcessor to pick which renderer may load in the second iteration.
     */
    private var winningContext: RtbContext? = null
    /**
     * Score of the most recent loaded loader; it is also attached to the renderer's result, so a
     * renderer reports the price its loader won at and not its own score.
     */
    private var clearingPrice: Double? = null
    /**
     * Caps both the whole preload pass and each token fetch separately, so one process call can
     * block for more than five seconds in total.
     */
    internal val preLoadTimeout = 5.seconds

    /**
     * Bidder tokens gathered across loaders during one process call; each adapter later receives
     * only the keys it declares.
     */
    val rtbImpressionExtension = mutableMapOf<String, Any>()

    private val rtbSelectorUtil: RtbSelectorUtil by lazy {
        RtbSelectorUtil()
    }

    override fun process(
        activity: Activity,
        selectionContext: SelectionContext,
        selectorControllerContext: SelectorControllerContext,
        previousResult: MediationBlockResult?,
    ) {
        // Time already recorded is kept so the elapsed time of this call can be added to it at the
        // end.
        val startTimeProcessing = timeProcessing
        val blockTimeSource = TimeSource.Monotonic
        val blockMarkTime = blockTimeSource.markNow()

        // When process runs with the iteration already switched to SECOND, the result stored by
        // the earlier pass is dropped so it cannot be reported again.
        if (blockIteration == BlockIteration.SECOND) currentBlockResult = null

        // Preloading runs, blocking, before the base processing starts.
        preLoadProcessors(activity, selectionContext)

        super.process(activity, selectionContext, selectorControllerContext, previousResult)

        // Tokens are cleared after the pass so the next call starts with no stale bidder data.
        rtbImpressionExtension.clear()
        // Example: 200 ms recorded before and 50 ms spent here gives 250 ms.
        timeProcessing = startTimeProcessing + blockMarkTime.elapsedNow()
    }

    override fun loadProcessor(
        processor: AdSelectorProcessor,
        selectorControllerContext: SelectorControllerContext,
        activity: Activity
    ): AdSelectorProcessor.States {
        // Only RTB adapters of loader or pre-loader type fetch tokens, and the fetch blocks the
        // thread for up to preLoadTimeout before the load.
        if((processor.type == Types.HB_LOADER && processor.adAdapter is RtbAdAdapter) || (processor.type == Types.HB_PRE_LOADER && processor.adAdapter is RtbAdAdapter)) {
            preloadHBTokensWithTimeout(activity, processor)
        }

        // The loader receives only its filtered tokens and, for HB_LOADER, a floor taken from the
        // previous block.
        return processor.load(
            newSelectionContext,
            selectorControllerContext,
            activity,
            blockIndex,
            getCachedTokensForAdapter(selectorControllerContext, processor),
            null,
            floorPriceValueForLoaderProcessor(processor),
            adjustmentFactor
        )
    }

    /**
     * Loaders always load. The first renderer met in the first iteration ends that iteration. In
     * the second iteration only the winning renderer loads, and every other renderer is skipped.
     */
    override fun canLoadProcessor(
        processor: AdSelectorProcessor
    ): BlockLoadingStatus {
        if (processor.type == Types.HB_RENDERER) {
            var status = BlockLoadingStatus.SKIP

            // Flipping to SECOND here is the only place the iteration advances, and it returns
            // STOP without checking whether this renderer won.
            if (blockIteration == BlockIteration.FIRST) {
                blockIteration = BlockIteration.SECOND
                logger().debug("[Block][${processor.adUnit.type}][${blockType}] - Stopping first iteration, no more loaders to load")
                return BlockLoadingStatus.STOP
            }

            // Only the renderer that won the bidding is loaded in the second iteration
            if (blockIteration == BlockIteration.SECOND && winningContext?.isWinningRenderer(processor.adAdapter.adProviderId) == true) {
                status = BlockLoadingStatus.LOAD
            }

            return status
        }

        return BlockLoadingStatus.LOAD
    }

    override fun resolveProcessorState(
        processor: AdSelectorProcessor,
        processorState: AdSelectorProcessor.States
    ) {
        // States other than LOADED leave the block untouched.
        if (processorState == AdSelectorProcessor.States.LOADED) {
            // A loader's win records its RTB context and score. A later loaded loader overwrites
            // both, so the last one wins.
            if (processor.type == Types.HB_PRE_LOADER || processor.type == Types.HB_LOADER) {
                logger().debug("[Block][${processor.adUnit.type}][${blockType}] - Loader score = ${processor.adAdapter.score ?: 0.0}, c = $adjustmentFactor, best previous score ${previousBlockResult?.clearingValue}")

                //Set the winning RTB variable
                winningContext = (processor.adAdapter as? RtbAdAdapter)?.winningContext
                // May be null if the adapter has no score, in which case the result carries no
                // clearing value.
                clearingPrice = processor.adAdapter?.score
                currentBlockResult = MediationBlockResult(processor, clearingPrice, newSelectionContext)
                logger().debug("[Block][${processor.adUnit.type}][${blockType}] - Storing winning context from ${processor.adAdapter.adProviderId}")
            } else {
                // A loaded renderer reuses clearingPrice from the winning loader and marks the
                // block as having loaded something.
                hasLoadedProcessor = true
                currentBlockResult = MediationBlockResult(processor, clearingPrice, newSelectionContext)
                logger().debug("[Block][${processor.adUnit.type}][${blockType}] - Loaded renderer ${processor.adAdapter.adProviderId}")
            }
        }
    }

    /**
     * Does nothing when the selection context has no controller context. Timeouts and any other
     * exception are swallowed by runCatching, so a failed preload never stops process.
     */
    private fun preLoadProcessors(
        activity: Activity,
        selectionContext: SelectionContext
    ) = selectionContext.selectorControllerContext?.let {
        runBlocking {
            runCatching {
                withTimeout(preLoadTimeout) {
                    processors?.forEachIndexed { index, processor ->
                        processor.preLoad(selectionContext, it, activity, index)
                    }
                }
            }.getOrNull()
        }
    }

    /**
     * An active filter on the ad unit means the adapter gets an empty map. Otherwise only the
     * token keys named in the adapter's rtbBidderPayloadMap pass, so non-RTB adapters also get an
     * empty map.
     */
    private fun getCachedTokensForAdapter(
        selectorControllerContext: SelectorControllerContext,
        processor: AdSelectorProcessor
    ): Map<String, Any> {

        // Step 1: check if adapter is disabled
        val filterFactory = processor.adAdapter.getActiveAdapterFilterByAdUnit(processor.adUnit)
        if (filterFactory != null) {
            return mutableMapOf()
        }

        // Step 2: check if adapter uses HB
        val allowedBidderKeys: Set<String> =
            (processor.adAdapter as? RtbAdAdapter)?.rtbBidderPayloadMap?.keys ?: emptySet()

        // Step 3: filter tokens to only include allowed keys and debug log results
        val filteredHBTokens = rtbImpressionExtension.filterKeys { key ->
            key in allowedBidderKeys
        }


        // Values are cut to 30 characters so long tokens do not flood the log.
        if (!filteredHBTokens.isNullOrEmpty()) {
            logger().debug(
                "[RTB] Generated tokens: " +
                        "${selectorControllerContext.adUnit.type};" +
                        "${processor.adAdapter.adProviderId}; " +
                        "${filteredHBTokens.map { (k, v) -> "$k to ${v.toString().take(30)}..." }}}}"
            )
        }

        // A copy is returned so the loader cannot change the shared token map.
        return filteredHBTokens.toMutableMap()
    }

    /**
     * On timeout, withTimeoutOrNull discards this fetch and nothing is merged. The current map is
     * passed in so the utility can see tokens already gathered, and putAll lets new keys replace
     * old ones.
     */
    private fun preloadHBTokensWithTimeout(activity: Activity, processor: AdSelectorProcessor) = runBlocking {
        withTimeoutOrNull(preLoadTimeout) {
            //Prefetch HB tokens for the processor
            rtbImpressionExtension.putAll(
                rtbSelectorUtil.getRtbImpressionExtension(
                    activity,
                    processor,
                    adAdapters,
                    rtbImpressionExtension
                ) ?: emptyMap()
            )
        }
    }

    /**
     * Only HB_LOADER gets a floor, equal to the previous block's clearing value times
     * adjustmentFactor. For example, 2.0 × 0.9 gives 1.8. With no previous result, or for other
     * processor types, the floor is null.
     */
    private fun floorPriceValueForLoaderProcessor(processor: AdSelectorProcessor): Double? {
        return if (processor.type == Types.HB_LOADER) previousBlockResult?.clearingValue?.times(
            adjustmentFactor
        ) else null
    }
}
