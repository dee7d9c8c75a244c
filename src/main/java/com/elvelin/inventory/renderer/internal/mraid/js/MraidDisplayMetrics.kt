package com.elvelin.inventory.renderer.internal.mraid.js

import android.content.Context
import com.elvelin.inventory.renderer.internal.mraid.model.MraidPlacement

/**
 * Provides screen metrics (width/height in dp units) based on the given MRAID placement type.
 *
 * - For interstitials, returns full-screen dimensions (converted to dp).
 * - For inline placements, returns fixed default width/height of 320x50 dp.
 */
class MraidDisplayMetrics(
    private val context: Context,
    private val placement: MraidPlacement,
) {

    val screenWidth: Int
        get() = if (placement == MraidPlacement.INTERSTITIAL) {
            // Full-screen size in dp, e.g. 1080 px at density 3.0 gives 360.
            context.resources.displayMetrics.widthPixels.pxToDp(context)
        } else {
            // Inline placements report a fixed 320x50 dp regardless of the actual view size.
            320
        }

    val screenHeight: Int
        get() = if (placement == MraidPlacement.INTERSTITIAL) {
            context.resources.displayMetrics.heightPixels.pxToDp(context)
        } else {
            50
        }
}
