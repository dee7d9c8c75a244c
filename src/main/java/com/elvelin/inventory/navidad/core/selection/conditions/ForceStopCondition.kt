/*
 * Stops a selection whenever the lifecycle provider reports the app as not started, ignoring the
 * selection context, and never requests a fill.
 */
package com.elvelin.inventory.navidad.core.selection.conditions

import com.elvelin.inventory.navidad.core.common.AppLifecycleProvider
import com.elvelin.inventory.navidad.core.common.StopConditions
import com.elvelin.inventory.navidad.core.selection.context.SelectionContext

class ForceStopCondition(
    private val appLifecycleProvider: AppLifecycleProvider,
) : StopCondition {

    override val name: StopConditions = StopConditions.FORCE
    private val isStoppedWithFill: Boolean = false

    override fun isStopped(selectionContext: SelectionContext): Boolean {
        // The provider is queried on every check, so the condition tracks the app's current state.
        return !appLifecycleProvider.isStarted()
    }

    override fun isStoppedWithFill(): Boolean = isStoppedWithFill
}
