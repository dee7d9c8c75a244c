/*
 * Pixel width and height, filled from a display's real metrics.
 */
package com.elvelin.felis.core.util

data class DisplaySize(
    val width: Int,
    val height: Int,
)
