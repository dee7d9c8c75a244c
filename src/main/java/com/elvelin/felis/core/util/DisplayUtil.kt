/*
 * Gets an Activity's display on any API level and reads the display's full pixel size.
 */
package com.elvelin.felis.core.util

import android.app.Activity
import android.content.Context
import android.hardware.display.DisplayManager
import android.os.Build
import android.util.DisplayMetrics
import android.view.Display
import com.elvelin.felis.errorreporting.FelisErrorReporting

fun Activity.getDisplayCompat(): Display {
    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
        // On API 30 and later the Activity may have no display, so that case is reported and the
        // default display from DisplayManager is used instead.
        display ?: run {
            FelisErrorReporting.reportNonFatalError(DisplayNotAvailable())
            (getSystemService(Context.DISPLAY_SERVICE) as DisplayManager).getDisplay(Display.DEFAULT_DISPLAY)
        }
    } else {
        @Suppress("DEPRECATION")
        windowManager.defaultDisplay
    }
}

fun Display.getFullDisplaySize(): DisplaySize {
    val metrics = DisplayMetrics()
    getRealMetrics(metrics)
    return DisplaySize(metrics.widthPixels, metrics.heightPixels)
}
