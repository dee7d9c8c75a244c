/*
 * Runs a mediation block's processors in order and leaves the block's outcome for the priority
 * queue to read. process works through a private copy of the processor list. For the processor at
 * its head, the subclass's canLoadProcessor decides whether to load it, drop it or stop. Loaded
 * ones go through loadProcessor and then resolveProcessorState. The copy outlives a call, so a
 * second process call carries on with whatever the first left.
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
import kotlin.time.Duration
import kotlin.time.DurationUnit
import kotlin.time.toDuration

internal abstract class BaseMediationBlock(
    override val blockType: MediationBlockType,
    blockConfigurationItem: NavidAdConfig.BlockItemConfig?,
    override val blockIndex: Int,
    override val selector: AdSelectors,
    adAdapters: List<AdAdapter>,
    processors: List<AdSelectorProcessor>?,
    override var blockIteration: BlockIteration = BlockIteration.FIRST,
) : MediationBlock {
    final override val adAdapters: List<AdAdapter>
    final override val processors: List<AdSelectorProcessor>?
    final override val blockId: String
    final override val adjustmentFactor: Double
    /**
     * Starts false and is not set in this class; BlockPriorityQueue runs a block a second time
     * while this is still false.
     */
    override var hasLoadedProcessor: Boolean = false

    /**
     * Returned by getCurrentWinner; stays null until a subclass records a winner.
     */
    var currentBlockResult: MediationBlockResult? = null
    /**
     * Set at the start of every process call that still has processors, so reading it before such
     * a call throws UninitializedPropertyAccessException.
     */
    lateinit var newSelectionContext: SelectionContext
    override var timeProcessing: Duration = 0.toDuration(DurationUnit.MILLISECONDS)

    var previousBlockResult: MediationBlockResult? = null
    private val processorStack: MutableList<AdSelectorProcessor>?

    init {
        this.adAdapters = adAdapters
        this.processors = processors
        this.blockId = blockConfigurationItem?.id ?: "unknown"
        this.adjustmentFactor = blockConfigurationItem?.adjustmentFactor ?: 1.0

        // A separate mutable copy, so removing processors while running leaves the processors list
        // unchanged; null when no processors were given.
        this.processorStack = this.processors?.toMutableList()
    }

    @Throws(InterruptedException::class)
    override fun process(
        activity: Activity,
        selectionContext: SelectionContext,
        selectorControllerContext: SelectorControllerContext,
        previousResult: MediationBlockResult?
    ) {

        // Covers a null list, as when the selector does not split processors, and a stack already
        // drained by an earlier call.
        if (processorStack.isNullOrEmpty()) {
            logger().debug("[Block][${selectionContext.adType}][$blockType] - No processors were provided, skipping block")
            return
        }

        newSelectionContext = selectionContext
        previousBlockResult = previousResult

        while (processorStack.isNotEmpty()) {
            // Only the head is checked: SKIP drops it, while STOP leaves it in place so the next
            // process call starts from it.
            when (canLoadProcessor(processorStack.first())) {
                BlockLoadingStatus.LOAD -> {
                    val processor =
                        processorStack.removeFirstOrNull() ?: run {
                            logger().debug("[Block] - No processor was null, exiting block")
                            return
                        }
                    val loadState = loadProcessor(processor, selectorControllerContext, activity)

                    // The newest non-null context from a loaded processor wins, so after the loop
                    // this holds the last one reported, or else the context passed in.
                    val selection = processor.adAdapter.requestContext?.selectionContext
                    if (selection != null) {
                        newSelectionContext = selection
                    }

                    logger().debug("[Block][${selectionContext.adType}][$blockType] - Resolving processor $loadState - ${processor.adAdapter.creationContext.common.adProviderId}")
                    resolveProcessorState(processor, loadState)
                }
                BlockLoadingStatus.SKIP -> {
                    processorStack.removeFirstOrNull()
                }
                BlockLoadingStatus.STOP -> break
            }
        }
    }

    override fun getCurrentWinner(): MediationBlockResult? {
        return currentBlockResult
    }

    abstract fun canLoadProcessor(processor: AdSelectorProcessor): BlockLoadingStatus

    /**
     * The processor is already off the stack when this runs, so an InterruptedException thrown
     * here leaves it removed.
     */
    @Throws(InterruptedException::class)
    abstract fun loadProcessor(
        processor: AdSelectorProcessor,
        selectorControllerContext: SelectorControllerContext,
        activity: Activity
    ): AdSelectorProcessor.States

    abstract fun resolveProcessorState(
        processor: AdSelectorProcessor,
        processorState: AdSelectorProcessor.States
    )

}
