/*
 * Builds obstruction areas from the display cutout that the Android platform reports, or returns
 * null so that a chain of providers can fall through to another source. getObstructionAreas
 * declines on platforms without the native API and for two hardcoded models, and declines when the
 * cutout does not obscure the app and its content view starts at the screen origin. Otherwise it
 * reads the cutout bounding rects and scales them by the application UI scale unless they are
 * already scaled. It then clips them to the full display size and converts them. The windowInsets
 * field is the only state, and it is set from outside the class.
 */
package com.elvelin.felis.ui.obstructions.provider

import android.app.Activity
import android.graphics.Rect
import android.os.Build
import android.view.DisplayCutout
import android.view.View
import android.view.WindowInsets
import com.elvelin.felis.base.utils.logger
import com.elvelin.felis.core.config.domain.ObstructionArea
import com.elvelin.felis.core.info.EnvironmentInfo
import com.elvelin.felis.core.util.getDisplayCompat
import com.elvelin.felis.core.util.getFullDisplaySize
import com.elvelin.felis.ui.di.UiScope
import com.elvelin.felis.ui.obstructions.LOG_MARKER
import com.elvelin.felis.ui.obstructions.ObstructionProvider
import com.elvelin.felis.ui.obstructions.util.applyScale
import com.elvelin.felis.ui.obstructions.util.fitToDisplaySize
import com.elvelin.felis.ui.obstructions.util.getCutoutInsets
import com.elvelin.felis.ui.obstructions.util.isDisplayCutoutDownscaled
import com.elvelin.felis.ui.obstructions.util.isNativeObstructionsApiSupported
import com.elvelin.felis.ui.obstructions.util.toDisplayObstructionAreas
import com.elvelin.felis.ui.orientation.Orientation
import javax.inject.Inject

@UiScope
internal class AndroidApiObstructionsProvider @Inject constructor(
    private val environmentInfo: EnvironmentInfo
) : ObstructionProvider {

    /**
     * While this is null, isDisplayCutoutObscuringApplication returns true, so getObstructionAreas
     * skips the content-view position check.
     */
    var windowInsets: WindowInsets? = null

    override suspend fun getObstructionAreas(activity: Activity, orientation: Orientation): List<ObstructionArea>? {
        // The two model constants belong to DefaultObstructionsProvider, so for those devices this
        // provider returns null and the hardcoded areas win in a chain.
        return if (!isNativeObstructionsApiSupported() ||
            environmentInfo.deviceInfo.model.equals(DefaultObstructionsProvider.MODEL_ONE_PLUS_6, ignoreCase = true) ||
            environmentInfo.deviceInfo.model.equals(DefaultObstructionsProvider.MODEL_ONE_PLUS_6T, ignoreCase = true)
        ) {
            null
        } else {
            val decorView = activity.window.decorView
            // The content view is checked only when the cutout insets are at most 1 px on every
            // side; a content view at the origin then means no area is reported.
            if (!isDisplayCutoutObscuringApplication()) {
                val contentView = decorView.findViewById<View>(android.R.id.content)
                val isViewLocatedAtZero = contentView != null && isViewLocationOnScreenAtZero(contentView)
                if (isViewLocatedAtZero) {
                    return null
                }
            }
            val boundingRects = getCutoutBoundingRects(decorView)
            // Null covers both a missing cutout and an empty list of rects (see
            // getCutoutBoundingRects).
            if (boundingRects == null) {
                null
            } else {
                logger().info(LOG_MARKER, "Display obstructions are retrieved from Android SDK")
                val displaySize = activity.getDisplayCompat().getFullDisplaySize()
                val appScale = environmentInfo.deviceInfo.getApplicationUiScale(activity)
                // A scale of 1 needs no work; otherwise the helper decides whether the platform
                // already reported rects in scaled units, so the rects are never scaled twice.
                if (appScale == 1f || isDisplayCutoutDownscaled(decorView, boundingRects, displaySize, appScale)) {
                    logger().debug(LOG_MARKER, "Display cutout is already downscaled (appScale: '$appScale')")
                } else {
                    logger().debug(
                        LOG_MARKER,
                        "Display cutout is not downscaled, apply application scale (appScale: '$appScale')"
                    )
                    boundingRects.applyScale(appScale)
                }
                // Clipping happens after any scaling, so scaled rects cannot extend past the full
                // display size.
                boundingRects.fitToDisplaySize(displaySize)
                boundingRects
                    .toDisplayObstructionAreas()
            }
        }
    }

    internal fun isDisplayCutoutObscuringApplication(): Boolean {
        val applicationDisplayCutoutInsets = windowInsets?.getCutoutInsets()
        // Null insets count as obscuring. Insets (0, 1, 0, 0) give false because every side is at
        // most 1, while (0, 80, 0, 0) give true.
        return applicationDisplayCutoutInsets == null ||
                !(
                    applicationDisplayCutoutInsets.left <= 1 &&
                        applicationDisplayCutoutInsets.top <= 1 &&
                        applicationDisplayCutoutInsets.right <= 1 &&
                        applicationDisplayCutoutInsets.bottom <= 1
                    )
    }

    private fun isViewLocationOnScreenAtZero(view: View): Boolean {
        val location = IntArray(2)
        view.getLocationOnScreen(location)
        return location[0] + location[1] == 0
    }

    private fun getCutoutBoundingRects(view: View): List<Rect>? {
        val displayCutout = getDisplayCutout(view)
        if (displayCutout == null) {
            logger().debug(LOG_MARKER, "Device does not have display cutouts")
            return null
        }
        // An empty rect list becomes null, so the caller handles it the same way as a device with
        // no cutout.
        val boundingRects = displayCutout.boundingRects.takeIf { it.isNotEmpty() }
        if (boundingRects == null) {
            logger().debug(LOG_MARKER, "Device reports empty list of display cutout bounding rectangles")
        }
        return boundingRects
    }

    /**
     * On API 29 and higher the cutout comes from the view's Display; earlier versions read the
     * root window insets, which can be null and then yield no cutout.
     */
    private fun getDisplayCutout(view: View): DisplayCutout? = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
        view.display.cutout
    } else {
        view.rootWindowInsets?.displayCutout
    }
}
