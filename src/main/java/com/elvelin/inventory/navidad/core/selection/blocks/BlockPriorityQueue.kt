/*
 * Ranks mediation blocks by their winners' clearing values and picks the one result to use.
 * buildPriority must run first. It processes each block once, hands it the current best block's
 * winner, and inserts it into a queue ordered by that block's result. processBestBlocks then polls
 * blocks best first and gives a block that loaded nothing a second run. It stops processing once a
 * winner exists and reports every polled block through sendEvent.
 */
package com.elvelin.inventory.navidad.core.selection.blocks

import android.app.Activity
import com.elvelin.inventory.navidad.core.selection.context.SelectionContext
import com.elvelin.inventory.navidad.core.selection.context.SelectorControllerContext
import com.elvelin.inventory.navidad.logging.logger
import java.util.PriorityQueue

internal class BlockPriorityQueue(
    val selectionContext: SelectionContext,
    val selectorControllerContext: SelectorControllerContext
) {
    companion object {
        private const val QUEUE_CAPACITY: Int = 10
    }

    /**
     * Built lazily because the comparator is declared below it; an eager initializer would run
     * before that field is set.
     */
    private val priorityQueue: PriorityQueue<MediationBlock> by lazy {
        PriorityQueue(QUEUE_CAPACITY, mediationBlockComparator)
    }

    // Highest clearing value first; blocks without a winner go last.
    private val mediationBlockComparator = Comparator<MediationBlock> { block, otherBlock ->
        val clearingValue = block.getCurrentWinner()?.clearingValue
        val otherClearingValue = otherBlock.getCurrentWinner()?.clearingValue
        when {
            // Reversed arguments put the larger value first: with 5.0 and 2.0, the block holding
            // 5.0 is polled first.
            clearingValue != null && otherClearingValue != null -> otherClearingValue.compareTo(clearingValue)
            clearingValue == null && otherClearingValue == null -> 0
            clearingValue == null -> 1
            else -> -1
        }
    }

    @Throws(InterruptedException::class)
    fun buildPriority(
        activity: Activity,
        blocks: List<MediationBlock>?,
        sendEvent: (MediationBlock) -> Unit
    ) {
        logger().debug("[Block][${selectionContext.adType}] - Building priority queue")

        blocks?.forEach {
            sendEvent(it)

            // The first block sees an empty queue and gets a null previous result; later blocks
            // get the winner of the best block processed so far.
            val block = priorityQueue.peek()
            val result = block?.getCurrentWinner()

            it.process(activity, selectionContext, selectorControllerContext, result)

            // Added only after processing, because a PriorityQueue places an element when it is
            // inserted and does not re-sort if its winner changes later.
            priorityQueue.add(it)
        }
    }

    @Throws(InterruptedException::class)
    fun processBestBlocks(
        activity: Activity,
        sendEvent: (MediationBlock, Boolean) -> Unit,
    ): MediationBlockResult? {
        logger().debug("[Block][${selectionContext.adType}] - Processing priority queue")
        var result: MediationBlockResult? = null
        while(priorityQueue.isNotEmpty()) {
            val block = priorityQueue.poll() ?: break

            // Once a winner is chosen, the remaining blocks are drained and reported as not
            // selected, without being processed.
            if (result != null) {
                sendEvent(block, false)
                continue
            }

            logger().debug("[Block][${selectionContext.adType}] - Priority queue returned the most optimal block [${block.blockType}]")
            if (!block.hasLoadedProcessor) {
                logger().debug("[Block][${selectionContext.adType}][${block.blockType}] - Block didn't load on first run, processing second time")
                // Second run with no previous result, resuming from the processors the first run
                // left on the block's stack.
                block.process(activity, selectionContext, selectorControllerContext, null)
                result = block.getCurrentWinner()

                if (result != null) {
                    logger().debug("[Block][${selectionContext.adType}][${block.blockType}] - Block returned processor ${result.mostValuableProcessor?.adAdapter?.adProviderId}")
                    sendEvent(block, true)
                } else {
                    logger().debug("[Block][${selectionContext.adType}][${block.blockType}] - Block failed to load")
                    sendEvent(block, false)
                }
            } else {
                // Reported as selected before its winner is read; if that winner is null, the loop
                // moves on to the next block.
                sendEvent(block, true)
                result = block.getCurrentWinner()

                if (result != null) {
                    logger().debug("[Block][${selectionContext.adType}][${block.blockType}] - Block returned processor ${result.mostValuableProcessor?.adAdapter?.adProviderId}")
                }
            }
        }

        return result
    }
}
