/*
 * Every value is read from a fresh DisplayMetrics on each call, so nothing is cached between
 * requests. The dip sizes divide pixel counts by density, and the pixel size alone can work
 * without a context.
 */
package com.elvelin.inventory.navidad.adapters.rtb.creative

import android.content.Context
import android.content.res.Resources
import android.util.DisplayMetrics

/**
 * Creative sizes for RTB requests, in device independent pixels (dip) or pixels, and the
 * display's density values, all read from the display metrics.
 */
object CreativeSizesUtils {
    private const val BANNER_WIDTH_DIP = 320
    private const val BANNER_HEIGHT_DIP = 50

    /** The standard banner, 320x50 dip. */
    fun getBannerDipSize() = CreativeSize(BANNER_WIDTH_DIP, BANNER_HEIGHT_DIP)

    /** The display size in dip, e.g. 1080x1920 px at density 3.0 gives 360x640. */
    fun getFullScreenDipSize(context: Context): CreativeSize {
        val metrics = context.resources.displayMetrics
        // Float division followed by toInt() truncates. For example, 1080 px at density 2.625
        // gives 411.43, which becomes 411 dip.
        return CreativeSize(
            (metrics.widthPixels / metrics.density).toInt(),
            (metrics.heightPixels / metrics.density).toInt()
        )
    }

    /** The display size in pixels; without a context, the system's display metrics. */
    fun getFullScreenPxSize(context: Context?): CreativeSize {
        val metrics = displayMetrics(context)
        return CreativeSize(metrics.widthPixels, metrics.heightPixels)
    }

    /** Screen density in dots per inch (the request's ppi). */
    fun getPixelPerLinearInch(context: Context): Int = context.resources.displayMetrics.densityDpi

    /** Ratio of physical pixels to dip (the request's pxratio). */
    fun getDensity(context: Context): Float = context.resources.displayMetrics.density

    /**
     * Resources.getSystem() needs no context, which is why getFullScreenPxSize accepts null while
     * the other methods do not.
     */
    private fun displayMetrics(context: Context?): DisplayMetrics =
        context?.resources?.displayMetrics ?: Resources.getSystem().displayMetrics
}
