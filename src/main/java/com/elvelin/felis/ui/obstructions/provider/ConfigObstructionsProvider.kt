/*
 * Supplies obstruction areas from the remote config's device info, where they are stored in
 * portrait coordinates. Each area is converted to the current orientation with the full display
 * size. A null result lets a chain move on to the next provider.
 */
package com.elvelin.felis.ui.obstructions.provider

import android.app.Activity
import com.elvelin.felis.base.utils.logger
import com.elvelin.felis.core.config.Config
import com.elvelin.felis.core.util.getDisplayCompat
import com.elvelin.felis.core.util.getFullDisplaySize
import com.elvelin.felis.ui.obstructions.LOG_MARKER
import com.elvelin.felis.ui.obstructions.ObstructionProvider
import com.elvelin.felis.ui.obstructions.util.convertFromPortraitOrientation
import com.elvelin.felis.ui.orientation.Orientation

/**
 * Uses obstructions from [config].
 */
internal class ConfigObstructionsProvider(
    private val config: Config,
    private val onlyIfOverrideEnabled: Boolean
) : ObstructionProvider {
    /**
     * The condition passes only for a non-empty list; for example, with onlyIfOverrideEnabled true
     * and isOverrideSdkApi false, it yields null.
     */
    override suspend fun getObstructionAreas(activity: Activity, orientation: Orientation) =
        config.getDeviceInfo()
            ?.displayObstructions
            ?.takeIf { it.obstructionAreas.isNotEmpty() && !(onlyIfOverrideEnabled && !it.isOverrideSdkApi) }
            ?.let { displayObstructions ->
                logger().info(LOG_MARKER, "Display obstructions are retrieved from remote config")
                // The display size is read once and shared by the conversion of every area.
                val displaySize = activity.getDisplayCompat().getFullDisplaySize()
                displayObstructions
                    .obstructionAreas
                    .map { areaInPortraitOrientation -> areaInPortraitOrientation.convertFromPortraitOrientation(orientation, displaySize) }
            }
}
