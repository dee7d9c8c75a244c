/*
 * Edge-coordinate rectangle with a transparency flag and derived size.
 */
package com.elvelin.felis.core.config.domain

public data class ObstructionArea(
    val left: Int,
    val top: Int,
    val right: Int,
    val bottom: Int,
    val isTransparent: Boolean
) {
    /**
     * Not clamped: left 10 and right 50 give 40, and right below left gives a negative width.
     */
    val width: Int
        get() = right - left

    val height: Int
        get() = bottom - top

}
