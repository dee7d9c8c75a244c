package com.elvelin.inventory.navidad.core.yieldoptimizer.cacher

import com.elvelin.inventory.navidad.core.adapters.AdAdapter
import com.elvelin.inventory.navidad.core.events.types.AdInfo

/**
 * Per-loader load result, with failures classified as [A11AdLoadError].
 */
interface AdLoadCallback {
    /** Fires on success with the resolved [AdInfo]. */
    fun onAdLoaded(adInfo: AdInfo, adapter: AdAdapter)

    /** Fires on failure; classification is [A11AdLoadError]. */
    fun onAdLoadFailed(error: A11AdLoadError)
}
