/*
 * Normalizes a display size to portrait and checks whether the platform obstructions API is
 * available.
 */
package com.elvelin.felis.ui.obstructions.util

import android.os.Build
import com.elvelin.felis.core.util.DisplaySize

internal fun DisplaySize.toPortraitSize(): DisplaySize {
    return if (this.width > this.height) DisplaySize(this.height, this.width) else this
}

internal fun isNativeObstructionsApiSupported(): Boolean {
    // Android P is API level 28, so this is true on 28 and later.
    return Build.VERSION.SDK_INT >= Build.VERSION_CODES.P
}
