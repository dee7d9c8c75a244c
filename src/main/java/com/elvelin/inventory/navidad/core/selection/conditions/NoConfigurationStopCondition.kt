/*
 * Reports a stop for every context under the NO_CONFIG name, without a fill, so any selection that
 * checks it ends at once.
 */
package com.elvelin.inventory.navidad.core.selection.conditions

import com.elvelin.inventory.navidad.core.common.StopConditions
import com.elvelin.inventory.navidad.core.selection.context.SelectionContext

class NoConfigurationStopCondition(
) : StopCondition {

    override val name: StopConditions = StopConditions.NO_CONFIG

    private val isStoppedWithFill: Boolean = false

    override fun isStopped(selectionContext: SelectionContext): Boolean = true

    override fun isStoppedWithFill(): Boolean = isStoppedWithFill
}
