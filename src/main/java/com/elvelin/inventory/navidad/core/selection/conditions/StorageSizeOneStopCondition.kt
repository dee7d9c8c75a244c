/*
 * Stops a selection once the ad storage holds at least one entry. Unlike the other conditions
 * shown, it reports its stop as one with fill.
 */
package com.elvelin.inventory.navidad.core.selection.conditions

import com.elvelin.inventory.navidad.core.common.StopConditions
import com.elvelin.inventory.navidad.core.selection.context.SelectionContext

class StorageSizeOneStopCondition : StopCondition {

    companion object {
        private const val MAX_STORAGE_SIZE = 1
    }

    override val name: StopConditions = StopConditions.STORAGE_FULL
    private val isStoppedWithFill: Boolean = true

    override fun isStopped(selectionContext: SelectionContext): Boolean =
        selectionContext.currentStorageSize >= MAX_STORAGE_SIZE

    override fun isStoppedWithFill(): Boolean = isStoppedWithFill

}
