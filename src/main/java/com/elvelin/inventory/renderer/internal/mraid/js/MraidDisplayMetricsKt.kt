@file:JvmName("MraidDisplayMetricsKt")

package com.elvelin.inventory.renderer.internal.mraid.js

import android.content.Context
import kotlin.math.roundToInt

/** Converts pixels to density-independent pixels (dp). */
fun Int.pxToDp(context: Context): Int = (this / context.resources.displayMetrics.density).roundToInt()
