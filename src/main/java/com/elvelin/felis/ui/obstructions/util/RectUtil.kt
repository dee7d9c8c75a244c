/*
 * Adjusts cutout rectangles in place. It divides them by the application scale, shifts any that
 * overflow back inside the display, and converts them to opaque ObstructionArea values.
 */
package com.elvelin.felis.ui.obstructions.util

import android.graphics.Rect
import com.elvelin.felis.core.config.domain.ObstructionArea
import com.elvelin.felis.core.util.DisplaySize
import kotlin.math.max
import kotlin.math.roundToInt

internal fun List<Rect>.applyScale(applicationScale: Float) {
    forEach {
        // Left and top are truncated while right and bottom are rounded; at scale 1.5, a left of
        // 100 becomes 66 and a right of 301 becomes 201.
        it.left = (it.left / applicationScale).toInt()
        it.right = (it.right / applicationScale).roundToInt()
        it.top = (it.top / applicationScale).toInt()
        it.bottom = (it.bottom / applicationScale).roundToInt()
    }
}

internal fun List<Rect>.fitToDisplaySize(size: DisplaySize) {
    forEach {
        // The rectangle is shifted by its overflow so its width is kept; with a display width of
        // 1080, left 1000 and right 1100 become 980 and 1080. Both edges are clamped at 0.
        if (it.right > size.width) {
            val difference = it.right - size.width
            it.right = max(0, it.right - difference)
            it.left = max(0, it.left - difference)
        }
        if (it.bottom > size.height) {
            val difference = it.bottom - size.height
            it.bottom = max(0, it.bottom - difference)
            it.top = max(0, it.top - difference)
        }
    }
}

internal fun List<Rect>.toDisplayObstructionAreas(): List<ObstructionArea> {
    return map {
        ObstructionArea(left = it.left, top = it.top, right = it.right, bottom = it.bottom, isTransparent = false)
    }
}
