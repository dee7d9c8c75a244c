package com.elvelin.felis.ui.obstructions.provider

import android.app.Activity
import com.elvelin.felis.core.config.domain.ObstructionArea
import com.elvelin.felis.ui.obstructions.ObstructionProvider
import com.elvelin.felis.ui.orientation.Orientation
import javax.inject.Inject

/**
 * Chain of obstruction providers.
 * @param providers obstructions providers
 */
internal class ChainObstructionsProvider @Inject constructor(
    private val providers: List<@JvmSuppressWildcards ObstructionProvider>
) : ObstructionProvider {
    /**
     * Returns the first non-null obstructions found in [providers] list.
     * @param activity Android activity
     * @param orientation current application orientation
     * @return obstructions
     */
    override suspend fun getObstructionAreas(activity: Activity, orientation: Orientation): List<ObstructionArea>? =
        providers.firstNotNullOfOrNull { it.getObstructionAreas(activity, orientation) }
}
