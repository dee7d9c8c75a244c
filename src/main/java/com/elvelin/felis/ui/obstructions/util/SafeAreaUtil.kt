/*
 * Turns cutout rectangles, in display pixels, into how deeply each of the four screen edges is
 * obstructed. Each edge scans the list with its own rule, which returns -1 for a cutout that does
 * not touch that edge, so the first touching cutout decides and an empty list gives 0. A corner
 * cutout insets the top or bottom edge in portrait and the left or right edge in landscape.
 */
package com.elvelin.felis.ui.obstructions.util

import com.elvelin.felis.core.config.domain.ObstructionArea
import com.elvelin.felis.core.util.DisplaySize
import com.elvelin.felis.ui.obstructions.DisplayObstructions
import com.elvelin.felis.ui.orientation.Orientation

/**
 * Example: a cutout at left 0, top 0, right 120, bottom 90 yields top 90 and left 0 in portrait,
 * and top 0 and left 120 in landscape.
 */
@Suppress("MagicNumber")
internal fun List<ObstructionArea>.getSafeArea(
    displaySize: DisplaySize,
    orientation: Orientation,
): DisplayObstructions.SafeArea =
    DisplayObstructions.SafeArea(
        top = getSafeArea(displaySize, orientation, ::getTopSafeArea),
        bottom = getSafeArea(displaySize, orientation, ::getBottomSafeArea),
        left = getSafeArea(displaySize, orientation, ::getLeftSafeArea),
        right = getSafeArea(displaySize, orientation, ::getRightSafeArea),
    )

private fun List<ObstructionArea>.getSafeArea(
    displaySize: DisplaySize,
    orientation: Orientation,
    calculate: (DisplaySize, Orientation, ObstructionArea) -> Int,
): Int {
    // A 0 from a corner cutout also ends the scan, so later cutouts on that edge are skipped.
    forEach { cutOut ->
        val safeArea = calculate(displaySize, orientation, cutOut)
        if (safeArea >= 0) {
            return safeArea
        }
    }
    return 0 // No matching cutout
}

@Suppress("ReturnCount")
private fun getTopSafeArea(
    displaySize: DisplaySize,
    orientation: Orientation,
    cutOut: ObstructionArea,
): Int {
    if (cutOut.top != 0) return -1

    // A top cutout clear of both corners insets the top in any orientation; its bottom coordinate
    // is the depth because it starts at 0.
    return when {
        cutOut.left == 0 -> {
            when {
                orientation.isPortrait -> cutOut.bottom
                else -> 0
            }
        }

        cutOut.right == displaySize.width -> {
            when {
                orientation.isPortrait -> cutOut.bottom
                else -> 0
            }
        }

        else -> cutOut.bottom
    }
}

@Suppress("ReturnCount")
private fun getBottomSafeArea(
    displaySize: DisplaySize,
    orientation: Orientation,
    cutOut: ObstructionArea,
): Int {
    // The inset is the cutout's height, because the cutout reaches the display's bottom edge.
    if (cutOut.bottom != displaySize.height) return -1

    return when {
        cutOut.left == 0 -> {
            when {
                orientation.isPortrait -> cutOut.bottom - cutOut.top
                else -> 0
            }
        }

        cutOut.right == displaySize.width -> {
            when {
                orientation.isPortrait -> cutOut.bottom - cutOut.top
                else -> 0
            }
        }

        else -> cutOut.bottom - cutOut.top
    }
}

@Suppress("ReturnCount")
private fun getLeftSafeArea(
    displaySize: DisplaySize,
    orientation: Orientation,
    cutOut: ObstructionArea,
): Int {
    if (cutOut.left != 0) return -1

    return when {
        cutOut.top == 0 -> {
            when {
                // In portrait, a cutout in a left corner is left to the top or bottom edge.
                orientation.isPortrait -> 0
                else -> cutOut.right
            }
        }

        cutOut.bottom == displaySize.height -> {
            when {
                orientation.isPortrait -> 0
                else -> cutOut.right
            }
        }

        else -> cutOut.right
    }
}

@Suppress("ReturnCount")
private fun getRightSafeArea(
    displaySize: DisplaySize,
    orientation: Orientation,
    cutOut: ObstructionArea,
): Int {
    // The inset is the cutout's width, measured in from the display's right edge.
    if (cutOut.right != displaySize.width) return -1

    return when {
        cutOut.top == 0 -> {
            when {
                orientation.isPortrait -> 0
                else -> cutOut.right - cutOut.left
            }
        }

        cutOut.bottom == displaySize.height -> {
            when {
                orientation.isPortrait -> 0
                else -> cutOut.right - cutOut.left
            }
        }

        else -> cutOut.right - cutOut.left
    }
}
