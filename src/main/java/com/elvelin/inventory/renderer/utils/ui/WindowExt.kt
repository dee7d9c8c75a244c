package com.elvelin.inventory.renderer.utils.ui

import android.os.Build
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.LinearLayout
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat

/**
 * Pads the given view by the larger of the system bar and display cutout insets and keeps the
 * system bars hidden.
 *
 * @param affectedView the view that needs to have padding for the System Ui --> e.g. the root layout view of your activity
 */
internal fun Window.applySystemBarsInsets(affectedView: LinearLayout) {
    // Insets are handled manually below, so the decor view must not consume them itself.
    ViewCompat.setFitsSystemWindows(decorView, false)
    // Runs on every insets dispatch, including rotation and bar visibility changes, so padding and
    // immersive state are reapplied each time.
    decorView.setOnApplyWindowInsetsListener { view, insets ->
        val windowInsets = WindowInsetsCompat.toWindowInsetsCompat(insets)
        // With bars hidden these insets may be zero, leaving only the cutout insets to pad.
        val systemBarsInsets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars())
        val requiredCutoutInsets = windowInsets.getInsets(WindowInsetsCompat.Type.displayCutout())
        // Takes the larger per side, e.g. a 24px status bar and an 80px cutout on top give 80px
        // top padding.
        affectedView.setPadding(
            maxOf(systemBarsInsets.left, requiredCutoutInsets.left),
            maxOf(systemBarsInsets.top, requiredCutoutInsets.top),
            maxOf(systemBarsInsets.right, requiredCutoutInsets.right),
            maxOf(systemBarsInsets.bottom, requiredCutoutInsets.bottom)
        )

        // Uses this window, not the listener's view, so the controller targets the same decor
        // view.
        val wic = WindowCompat.getInsetsController(this, decorView)

        // Immersive mode: system bars are hidden and only reappear transiently on swipe.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            wic.hide(WindowInsetsCompat.Type.systemBars())
            wic.systemBarsBehavior = WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
        } else {
            // Before API 30 the deprecated flags are the only way to get sticky immersive mode.
            @Suppress("DEPRECATION")
            decorView.systemUiVisibility = (
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            or View.SYSTEM_UI_FLAG_FULLSCREEN
                            or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY)
        }
        // Huawei specific: lay out without limits and without translucent system bars.
        if (Build.MANUFACTURER.equals(("Huawei"), ignoreCase = true)) {
            setFlags(
                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
            )
            clearFlags(
                WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
                        or WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION
            )
        }
        // Forwarding the insets keeps default dispatch to child views working.
        view.onApplyWindowInsets(insets)
    }

    // Forces an initial dispatch so padding is applied before any later insets change.
    ViewCompat.requestApplyInsets(decorView)
}

/**
 * Lets the window extend into the display cutout area on short edges.
 */
internal fun Window?.applyCutoutMode() {
    // Cutout modes exist only from API 28; older versions are left untouched.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
        this?.setFlags(
            WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
            WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
        )
        // Short-edge mode lets content draw into the cutout in both orientations.
        this?.attributes?.layoutInDisplayCutoutMode =
            WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
    }
}
