package com.elvelin.inventory.navidad.adapters.rtb

import android.app.Activity

import com.elvelin.inventory.api.core.CreativeApi

/**
 * Interface for adapters that consume RTB-related data during ad loading,
 * such as impression extension data and creative APIs.
 */
internal interface RtbDataConsumerAdapter {

    /**
     * Provides impression-level extension data for RTB.
     *
     * @param activity The current Android activity context
     * @return Map containing impression extension key-value pairs, empty by default
     */
    suspend fun getRtbImpressionExtension(activity: Activity): Map<String, Any?> = emptyMap()

    /**
     * Provides Creative APIs data for RTB.
     *
     * @return The creative API, or null if not available
     */
    fun getCreativeApis(): CreativeApi? = null
}
