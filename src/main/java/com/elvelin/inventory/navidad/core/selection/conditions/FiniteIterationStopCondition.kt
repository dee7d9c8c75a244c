/*
 * Stops a selection once its iteration count reaches the limit passed at construction, which
 * defaults to one. It never asks for a fill on stop.
 */
package com.elvelin.inventory.navidad.core.selection.conditions

import com.elvelin.inventory.navidad.core.common.StopConditions
import com.elvelin.inventory.navidad.core.selection.context.SelectionContext

class FiniteIterationStopCondition(
    private var maxIterations: Int = 1,
) : StopCondition {

    override val name: StopConditions = StopConditions.FINITE_ITERATION
    private val isStoppedWithFill: Boolean = false

    override fun isStopped(selectionContext: SelectionContext): Boolean {
        // With the default limit of 1, iteration 0 continues and iteration 1 or later stops.
        return selectionContext.iteration >= maxIterations
    }

    override fun isStoppedWithFill(): Boolean = isStoppedWithFill
}
