package com.elvelin.inventory.navidad.core.yieldoptimizer.cacher

import com.elvelin.inventory.navidad.core.adapters.AdAdapter

/**
 * Observer notified when the cacher purges an ad from the cache.
 */
fun interface PurgedAdObserver {
    /**
     * @param adapter The purged ad.
     * @param ageMillis Age of the ad, in millis.
     */
    fun onAdPurged(adapter: AdAdapter, ageMillis: Long)
}
