/*
 * Suspending source of obstruction areas for an activity and orientation; DisplayObstructionsImpl
 * treats a null result as an empty list.
 */
package com.elvelin.felis.ui.obstructions

import android.app.Activity
import com.elvelin.felis.core.config.domain.ObstructionArea
import com.elvelin.felis.ui.orientation.Orientation

internal interface ObstructionProvider {

    suspend fun getObstructionAreas(activity: Activity, orientation: Orientation): List<ObstructionArea>?
}
