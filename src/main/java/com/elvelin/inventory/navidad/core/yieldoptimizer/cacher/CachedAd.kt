package com.elvelin.inventory.navidad.core.yieldoptimizer.cacher

import com.elvelin.inventory.navidad.core.adapters.AdAdapter
import com.elvelin.inventory.navidad.core.events.types.AdInfo
import com.elvelin.inventory.navidad.core.pricediscovery.AdCall
import java.math.BigDecimal

/**
 * cachedAtMillis must be on the same clock as the nowMillis passed to isExpired.
 */
data class CachedAd(
    val adCall: AdCall,
    val requestedPrice: BigDecimal,
    val fillPrice: BigDecimal?,
    val adInfo: AdInfo,
    val adapter: AdAdapter,
    val cachedAtMillis: Long,
) {
    /** The fill price when it is positive, otherwise the requested price. */
    fun effectivePrice(): BigDecimal = fillPrice?.takeIf { it.signum() > 0 } ?: requestedPrice

    /**
     * Whether the ad, at [nowMillis], is older than the call's `maxAge`.
     */
    fun isExpired(nowMillis: Long): Boolean = nowMillis - cachedAtMillis > adCall.maxAge.inWholeMilliseconds
}
