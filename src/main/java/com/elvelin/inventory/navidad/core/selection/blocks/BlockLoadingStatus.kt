/*
 * Answer from canLoadProcessor: load the head processor, drop it, or stop.
 */
package com.elvelin.inventory.navidad.core.selection.blocks

internal enum class BlockLoadingStatus {
    LOAD, SKIP, STOP
}
