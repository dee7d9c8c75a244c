/*
 * Carries one block's outcome: the winning processor, if any, with its clearing value and
 * selection context.
 */
package com.elvelin.inventory.navidad.core.selection.blocks

import com.elvelin.inventory.navidad.core.selection.context.SelectionContext
import com.elvelin.inventory.navidad.core.selection.processors.AdSelectorProcessor

data class MediationBlockResult(
    val mostValuableProcessor: AdSelectorProcessor?,
    val clearingValue: Double?,
    val selectionContext: SelectionContext
) {
    /**
     * Does nothing when no processor won.
     */
    fun cleanUp() = mostValuableProcessor?.cleanUp()
}
