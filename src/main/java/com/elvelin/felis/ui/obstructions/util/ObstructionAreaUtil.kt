/*
 * Maps an obstruction area from portrait coordinates into the target orientation's coordinates,
 * mirroring or rotating its edges against the portrait-normalized screen size.
 */
package com.elvelin.felis.ui.obstructions.util

import com.elvelin.felis.core.config.domain.ObstructionArea
import com.elvelin.felis.core.util.DisplaySize
import com.elvelin.felis.ui.orientation.Orientation

fun ObstructionArea.convertFromPortraitOrientation(
    targetOrientation: Orientation, displaySize: DisplaySize
): ObstructionArea {
    if (targetOrientation == Orientation.PORTRAIT) return this

    // The size is normalized so that width is the short side, whatever orientation it was given
    // in.
    val screenSize = displaySize.toPortraitSize()
    // Example with a 1080x2340 screen and an area of left 100, top 0, right 300, bottom 80:
    // reverse portrait gives 780,2260,980,2340; reverse landscape gives 0,780,80,980; landscape
    // gives 2260,100,2340,300. Any other orientation throws IllegalStateException.
    val scaledArea =
        when (targetOrientation) {
            Orientation.REVERSE_PORTRAIT -> {
                ObstructionArea(
                    left = screenSize.width - right,
                    top = screenSize.height - bottom,
                    right = screenSize.width - left,
                    bottom = screenSize.height - top,
                    isTransparent = isTransparent
                )
            }
            Orientation.REVERSE_LANDSCAPE -> {
                ObstructionArea(
                    left = top,
                    top = screenSize.width - right,
                    right = bottom,
                    bottom = screenSize.width - left,
                    isTransparent = isTransparent
                )
            }
            Orientation.LANDSCAPE -> {
                ObstructionArea(
                    left = screenSize.height - bottom,
                    top = left,
                    right = screenSize.height - top,
                    bottom = right,
                    isTransparent = isTransparent
                )
            }
            else -> error("'$targetOrientation' not supported")
        }
    return scaledArea
}
