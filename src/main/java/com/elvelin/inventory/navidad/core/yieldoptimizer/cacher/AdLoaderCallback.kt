package com.elvelin.inventory.navidad.core.yieldoptimizer.cacher

import com.elvelin.inventory.navidad.core.adapters.AdAdapter
import com.elvelin.inventory.navidad.core.events.types.AdInfo
import java.math.BigDecimal

/**
 * Outcome callback for an [AdLoader.load] call, keyed by [adCallId].
 */
interface AdLoaderCallback {
    /** The ad for [adCallId] loaded with [adInfo] and [fillPrice]. */
    fun adLoaded(adCallId: String, adInfo: AdInfo, fillPrice: BigDecimal?, adapter: AdAdapter)

    /** The load for [adCallId] failed with [error]. */
    fun adLoadFailed(adCallId: String, error: AdLoaderError, adapter: AdAdapter)
}
