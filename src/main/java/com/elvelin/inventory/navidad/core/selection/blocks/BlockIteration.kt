/*
 * Two-value enum held by each block; blocks start at FIRST.
 */
package com.elvelin.inventory.navidad.core.selection.blocks

internal enum class BlockIteration {
    FIRST, SECOND
}
