/*
 * Tracks each ad call by id: acquire puts it in pending, cacheAd moves it from pending to cached
 * and records its requested price, and markShown moves it from cached to shown. release,
 * cacheRemove and shownRemove each drop an id from a single list. Every lookup is a linear scan on
 * adCall.id. A transition on an id that is not in its source list returns null and changes
 * nothing. toPriceDiscoveryContext reads the pool and all three lists together.
 */
package com.elvelin.inventory.navidad.core.yieldoptimizer.cacher

import com.elvelin.inventory.navidad.core.adapters.AdAdapter
import com.elvelin.inventory.navidad.core.events.types.AdInfo
import com.elvelin.inventory.navidad.core.pricediscovery.AdCall
import com.elvelin.inventory.navidad.core.pricediscovery.PriceDiscoveryContext
import com.elvelin.inventory.navidad.core.pricediscovery.toLogString
import java.math.BigDecimal

/**
 * Owns the pending / cached / shown collections and the filled requested prices,
 * provides the state transitions between them, and projects to PriceDiscoveryContext.
 * The store itself does no synchronization.
 */
class AdCacheStore(
    private var pool: List<AdCall>
) {
    private val pending: MutableList<ActiveAdCall> = mutableListOf()
    private val cached: MutableList<CachedAd> = mutableListOf()
    private val shown: MutableList<CachedAd> = mutableListOf()
    /**
     * Only cacheAd writes this, and no method here removes entries, so requestedPriceForFilled
     * still answers after the ad leaves cached or shown.
     */
    private val filledRequestedPrices: MutableMap<String, BigDecimal> = mutableMapOf()

    val pendingSize: Int get() = pending.size
    val cachedSize: Int get() = cached.size
    val isCacheEmpty: Boolean get() = cached.isEmpty()

    fun isPending(adCallId: String): Boolean = pending.any { it.adCall.id == adCallId }
    /**
     * Matches by reference (===), so a distinct but equal adapter instance does not count as
     * pending.
     */
    fun isPendingByIdentity(adapter: com.elvelin.inventory.navidad.core.adapters.AdAdapter): Boolean =
        pending.any { it.adapter === adapter }
    fun isCached(adCallId: String): Boolean = cached.any { it.adCall.id == adCallId }
    fun isShown(adCallId: String): Boolean = shown.any { it.adCall.id == adCallId }

    /**
     * Returns a copy, so changes to it do not alter the store.
     */
    fun getCachedSnapshot(): MutableList<CachedAd> = cached.toMutableList()

    /**
     * Readable summary of the cached ads: id, fill price, effective price and network name.
     */
    fun cachedSummary(): String =
        cached.joinToString(prefix = "[", postfix = "]") {
            "(id=${it.adCall.id}, fillPrice=${it.fillPrice.toLogString()}, effectivePrice=${it.effectivePrice().toLogString()}, " +
                "network=${it.adapter.adInfo.adNetworkName ?: it.adapter.adNetworkName})"
        }

    // --- transitions ---

    fun acquire(call: ActiveAdCall) {
        // check throws IllegalStateException. The id must be in the current pool and absent from
        // all three lists, which keeps each id in at most one list.
        check(pool.any { it.id == call.adCall.id }) {
            "Cannot acquire ${call.adCall.id}: not in pool"
        }
        check(!isPending(call.adCall.id)) { "Cannot acquire ${call.adCall.id}: already pending" }
        check(!isCached(call.adCall.id)) { "Cannot acquire ${call.adCall.id}: already cached" }
        check(!isShown(call.adCall.id)) { "Cannot acquire ${call.adCall.id}: already shown" }
        pending.add(call)
    }

    fun release(adCallId: String): ActiveAdCall? {
        val idx = pending.indexOfFirst { it.adCall.id == adCallId }
        if (idx < 0) return null
        return pending.removeAt(idx)
    }

    /**
     * fillPrice may be null. Returns null without caching when the id is not pending, for example
     * after release.
     */
    fun cacheAd(adCallId: String, adInfo: AdInfo, fillPrice: BigDecimal?, cachedAtMillis: Long): CachedAd? {
        val idx = pending.indexOfFirst { it.adCall.id == adCallId }
        if (idx < 0) return null
        val entry = pending.removeAt(idx)
        val ad = CachedAd(
            adCall = entry.adCall,
            requestedPrice = entry.requestedPrice,
            fillPrice = fillPrice,
            adInfo = adInfo,
            adapter = entry.adapter,
            cachedAtMillis = cachedAtMillis
        )
        cached.add(ad)
        // The price comes from the pending entry removed above, so it is the price the call was
        // acquired with.
        filledRequestedPrices[adCallId] = entry.requestedPrice
        return ad
    }

    fun requestedPriceForFilled(adCallId: String): BigDecimal? = filledRequestedPrices[adCallId]

    fun cacheRemove(adCallId: String): CachedAd? {
        val idx = cached.indexOfFirst { it.adCall.id == adCallId }
        if (idx < 0) return null
        return cached.removeAt(idx)
    }

    /**
     * Only cached ads can become shown; a pending or unknown id returns null.
     */
    fun markShown(adCallId: String): CachedAd? {
        val idx = cached.indexOfFirst { it.adCall.id == adCallId }
        if (idx < 0) return null
        val ad = cached.removeAt(idx)
        shown.add(ad)
        return ad
    }

    fun shownRemove(adCallId: String): CachedAd? {
        val idx = shown.indexOfFirst { it.adCall.id == adCallId }
        if (idx < 0) return null
        return shown.removeAt(idx)
    }

    // --- projections ---

    fun toPriceDiscoveryContext(): PriceDiscoveryContext {
        // Example: pool [A, B, C] with A pending and B shown gives excluded {A, B}, available [C],
        // in-flight [A, B] and no cached prices.
        val excludedIds = (pending.map { it.adCall.id } + cached.map { it.adCall.id } + shown.map { it.adCall.id }).toSet()
        return PriceDiscoveryContext(
            pool.filter { it.id !in excludedIds },
            pending.map { it.adCall } + cached.map { it.adCall } + shown.map { it.adCall },
            cached.map { it.effectivePrice() }
        )
    }

    /**
     * Returns a copy, so callers can iterate while the store changes.
     */
    fun pendingSnapshot(): List<ActiveAdCall> = pending.toList()

    /**
     * Replaces only the pool; entries already in the three lists stay, and later acquire checks
     * use the new pool.
     */
    fun updatePool(newPool: List<AdCall>) {
        pool = newPool
    }
}
