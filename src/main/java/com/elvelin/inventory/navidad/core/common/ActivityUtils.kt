/*
 * Reads and sets the activity window's display cutout mode; both return early when there is no
 * window.
 */
package com.elvelin.inventory.navidad.core.common

import android.app.Activity

internal fun Activity.getCurrentDisplayCutout() = this.window?.attributes?.layoutInDisplayCutoutMode

internal fun Activity.setDisplayCutout(mode: Int?) {
    val windowCalc = this.window ?: return
    if (mode != null) {
        // Assigning the attributes back makes the window apply the new mode.
        windowCalc.attributes = windowCalc.attributes?.also {
            it.layoutInDisplayCutoutMode = mode
        }
    }
}
