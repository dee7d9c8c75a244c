/*
 * A stop condition supplies an identifying name, a stop check for each selection context, and
 * whether stopping should come with a fill.
 */
package com.elvelin.inventory.navidad.core.selection.conditions

import com.elvelin.inventory.navidad.core.common.StopConditions
import com.elvelin.inventory.navidad.core.selection.context.SelectionContext

interface StopCondition {
    val name: StopConditions
    fun isStopped(selectionContext: SelectionContext): Boolean
    fun isStoppedWithFill(): Boolean
}
