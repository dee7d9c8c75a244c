package com.elvelin.inventory.navidad.core.common

import android.content.res.Resources

/**
 * Converts this pixel value to device independent pixels.
 */
val Int.dp: Int get() = (this / Resources.getSystem().displayMetrics.density).toInt()

/**
 * Converts this dp value to actual pixels.
 */
val Int.px: Int get() = (this * Resources.getSystem().displayMetrics.density).toInt()
