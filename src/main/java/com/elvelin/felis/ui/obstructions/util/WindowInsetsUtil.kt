/*
 * Reads the window's cutout insets for each edge into CutoutInsets, choosing the API by platform
 * level.
 */
package com.elvelin.felis.ui.obstructions.util

import android.graphics.Insets
import android.os.Build
import android.view.WindowInsets

internal fun WindowInsets.getCutoutInsets(): CutoutInsets {
    // From Android 11 only the cutout type is queried; earlier versions use system window insets,
    // which include the system bars too.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
        val cutout: Insets =
            getInsets(WindowInsets.Type.displayCutout())
        return CutoutInsets(
            left = cutout.left,
            top = cutout.top,
            right = cutout.right,
            bottom = cutout.bottom,
        )
    } else {
        @Suppress("DEPRECATION")
        return CutoutInsets(
            left = systemWindowInsetLeft,
            top = systemWindowInsetTop,
            right = systemWindowInsetRight,
            bottom = systemWindowInsetBottom,
        )
    }
}
