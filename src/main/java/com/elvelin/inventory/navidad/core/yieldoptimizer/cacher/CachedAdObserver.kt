package com.elvelin.inventory.navidad.core.yieldoptimizer.cacher

import com.elvelin.inventory.navidad.core.adapters.AdAdapter
import java.math.BigDecimal

/**
 * The callback lets the observer report consumption back to the cache that owns the ad.
 */
fun interface CachedAdObserver {
    /**
     * Called when an ad from [adapter] is cached at [effectivePrice]; [onConsumed] is to be
     * invoked once the ad is consumed.
     */
    fun onAdCached(adapter: AdAdapter, effectivePrice: BigDecimal, onConsumed: () -> Unit)
}
