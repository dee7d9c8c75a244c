/*
 * Decides whether app downscaling has affected the display cutout. It finds the screen edge that
 * the first cutout rectangle touches, then compares the cutout's size with the root window inset
 * for that edge. A cutout no larger than its inset counts as downscaled.
 */
package com.elvelin.felis.ui.obstructions.util

import android.graphics.Rect
import android.view.View
import com.elvelin.felis.core.util.DisplaySize
import kotlin.math.roundToInt

/** Detects whether a downscaling of the application has affected the display cutout. */
internal fun isDisplayCutoutDownscaled(
    view: View,
    boundingRects: List<Rect>,
    appDisplaySize: DisplaySize,
    appScale: Float,
): Boolean {
    // Edges are matched against both the app size and this scaled-up size because the rectangle
    // may be in either coordinate space; for example, 1080x2340 at scale 1.5 gives 1620x3510.
    val physicalScreenSize = DisplaySize(
        (appDisplaySize.width * appScale).roundToInt(),
        (appDisplaySize.height * appScale).roundToInt()
    )
    // Only the first rectangle is examined, and an empty list throws here.
    val cutout = boundingRects[0]

    val rootInsets = view.rootWindowInsets
    val insets = rootInsets.getCutoutInsets()
    // The branches are checked in order, so a rectangle touching both the top and the left is
    // handled as a top cutout.
    return when {
        cutout.top == 0 -> // top
            isTopCutoutDownscaled(cutout, appDisplaySize, physicalScreenSize, insets)
        cutout.bottom == appDisplaySize.height || cutout.bottom == physicalScreenSize.height -> // bottom
            isBottomCutoutDownscaled(cutout, appDisplaySize, physicalScreenSize, insets)
        cutout.left == 0 -> // left
            isLeftCutoutDownscaled(cutout, insets)
        cutout.right == appDisplaySize.width || cutout.right == physicalScreenSize.width -> // right
            isRightCutoutDownscaled(cutout, insets)
        else -> null
    // Assume downscaled when the cutout position can't be determined
    } ?: true
}

private fun isTopCutoutDownscaled(
    cutout: Rect,
    appDisplaySize: DisplaySize,
    physicalScreenSize: DisplaySize,
    insets: CutoutInsets
): Boolean? {
    // Example: a top cutout 90 high with a top inset of 100 gives 90 <= 100, so the result is
    // true. If the top inset is 0, the cutout's width is compared with the left or right inset
    // instead, and null is returned when neither side applies.
    return if (insets.top != 0) {
        cutout.height() <= insets.top
    } else if (cutout.left == 0) {
        cutout.width() <= insets.left
    } else if (cutout.right == appDisplaySize.width || cutout.right == physicalScreenSize.width) {
        cutout.width() <= insets.right
    } else {
        null
    }
}

private fun isBottomCutoutDownscaled(
    cutout: Rect,
    appDisplaySize: DisplaySize,
    physicalScreenSize: DisplaySize,
    insets: CutoutInsets
): Boolean? {
    return if (insets.bottom != 0) {
        cutout.height() <= insets.bottom
    } else if (cutout.left == 0) {
        cutout.width() <= insets.left
    } else if (cutout.right == appDisplaySize.width || cutout.right == physicalScreenSize.width) {
        cutout.width() <= insets.right
    } else {
        null
    }
}

private fun isLeftCutoutDownscaled(cutout: Rect, insets: CutoutInsets): Boolean {
    return cutout.width() <= insets.left
}

private fun isRightCutoutDownscaled(cutout: Rect, insets: CutoutInsets): Boolean {
    return cutout.width() <= insets.right
}
