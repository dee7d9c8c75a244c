/*
 * Maps the device model to a single hardcoded obstruction area in portrait pixel coordinates and
 * converts it to the current orientation. Unknown models give null, so a chain falls through. The
 * model match in the when is exact and case-sensitive. AndroidApiObstructionsProvider compares the
 * same constants ignoring case, declines two of these models, and so leaves them to this provider.
 */
package com.elvelin.felis.ui.obstructions.provider

import android.app.Activity
import com.elvelin.felis.base.utils.logger
import com.elvelin.felis.core.config.domain.ObstructionArea
import com.elvelin.felis.core.info.EnvironmentInfo
import com.elvelin.felis.core.util.getDisplayCompat
import com.elvelin.felis.core.util.getFullDisplaySize
import com.elvelin.felis.ui.obstructions.LOG_MARKER
import com.elvelin.felis.ui.obstructions.ObstructionProvider
import com.elvelin.felis.ui.obstructions.util.convertFromPortraitOrientation
import com.elvelin.felis.ui.orientation.Orientation
import javax.inject.Inject

/**
 * Uses hardcoded obstructions for the specific devices.
 */
internal class DefaultObstructionsProvider @Inject constructor(
    private val environmentInfo: EnvironmentInfo
) : ObstructionProvider {
    /**
     * Returns hardcoded display obstruction if the device model from [environmentInfo] is known.
     */
    override suspend fun getObstructionAreas(activity: Activity, orientation: Orientation) =
        environmentInfo
            .deviceInfo
            .model
            .let { model ->
                when (model) {
                    // These coordinates are in portrait orientation and are converted only after a
                    // match, together with the logging.
                    MODEL_OPPO_FIND_N -> ObstructionArea(left = 1821, top = 0, right = 1920, bottom = 153, false)
                    MODEL_ONE_PLUS_6 -> ObstructionArea(left = 362, top = 0, right = 718, bottom = 80, false)
                    MODEL_ONE_PLUS_6T -> ObstructionArea(left = 0, top = 0, right = 0, bottom = 80, false)
                    else -> null
                }?.also { logger().info(LOG_MARKER, "Display obstructions are retrieved from default values") }
            }?.let {
                // The display size is read only when a model matched, and the result is always a
                // one-element list.
                val displaySize = activity.getDisplayCompat().getFullDisplaySize()
                listOf(
                    it.convertFromPortraitOrientation(orientation, displaySize)
                )
            }
    /**
     * These constants are shared with AndroidApiObstructionsProvider, so renaming or changing them
     * affects both providers.
     */
    companion object {
        /**
         * OnePlus 6.
         */
        const val MODEL_ONE_PLUS_6: String = "ONEPLUS A6003"

        /**
         * OnePlus 6T.
         */
        const val MODEL_ONE_PLUS_6T: String = "ONEPLUS A6013"

        /**
         * Oppo Find N.
         */
        const val MODEL_OPPO_FIND_N: String = "PEUM00"
    }
}
