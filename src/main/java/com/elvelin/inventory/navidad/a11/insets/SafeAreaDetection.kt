package com.elvelin.inventory.navidad.a11.insets

import android.app.Activity
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import com.elvelin.sirius.api.SafeAreaInsets

/**
 * Detects the device safe area insets of an activity.
 *
 * Combines the display cutout (notches, punch holes) with the system bars (status bar, navigation
 * bar), taking the larger value on each edge. Returns [NO_INSETS] if the root window insets are
 * not available.
 *
 * @param activity The activity whose window decor view carries the inset metrics.
 */
fun detectSafeAreaInsets(activity: Activity): SafeAreaInsets {
    // Null before the decor view is attached to a window; callers then get zero insets and have to
    // detect again later to get real values.
    val windowInsets = ViewCompat.getRootWindowInsets(activity.window.decorView) ?: return NO_INSETS

    // Taking the maximum per edge keeps content clear of both a notch and a bar. Example: cutout
    // top 80 and status bar top 63 give top 80.
    val cutout = windowInsets.getInsets(WindowInsetsCompat.Type.displayCutout())
    val bars = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars())

    return SafeAreaInsets(
        left = maxOf(cutout.left, bars.left),
        top = maxOf(cutout.top, bars.top),
        right = maxOf(cutout.right, bars.right),
        bottom = maxOf(cutout.bottom, bars.bottom)
    )
}
