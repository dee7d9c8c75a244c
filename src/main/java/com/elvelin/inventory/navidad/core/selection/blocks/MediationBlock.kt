/*
 * Contract shared by every block kind: configuration fields, mutable run state, and a process call
 * after which getCurrentWinner gives the block's result or null. BlockPriorityQueue calls process
 * and reads the winner to rank blocks. It checks hasLoadedProcessor to decide whether a block gets
 * a second run.
 */
package com.elvelin.inventory.navidad.core.selection.blocks

import android.app.Activity
import com.elvelin.inventory.navidad.core.adapters.AdAdapter
import com.elvelin.inventory.navidad.core.selection.AdSelectors
import com.elvelin.inventory.navidad.core.selection.context.SelectionContext
import com.elvelin.inventory.navidad.core.selection.context.SelectorControllerContext
import com.elvelin.inventory.navidad.core.selection.processors.AdSelectorProcessor
import kotlin.time.Duration

internal interface MediationBlock {
    val blockType: MediationBlockType
    val blockId: String
    val blockIndex: Int
    var blockIteration: BlockIteration
    val selector: AdSelectors
    val adAdapters: List<AdAdapter>
    val processors: List<AdSelectorProcessor>?
    val adjustmentFactor: Double
    var hasLoadedProcessor: Boolean
    var timeProcessing: Duration

    /**
     * May be called more than once on the same block, as BlockPriorityQueue does for blocks that
     * loaded nothing.
     */
    @Throws(InterruptedException::class)
    fun process(
        activity: Activity,
        selectionContext: SelectionContext,
        selectorControllerContext: SelectorControllerContext,
        previousResult: MediationBlockResult?,
    )
    fun getCurrentWinner(): MediationBlockResult?
}
