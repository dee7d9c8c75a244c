/*
 * Holds one inset value for each screen edge: left, top, right and bottom.
 */
package com.elvelin.felis.ui.obstructions.util

internal data class CutoutInsets(val left: Int, val top: Int, val right: Int, val bottom: Int)
