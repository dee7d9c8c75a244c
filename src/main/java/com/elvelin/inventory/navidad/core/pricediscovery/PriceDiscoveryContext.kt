/*
 * Snapshot handed to pricing strategies: the pool of candidate calls, the calls currently in
 * flight and any cached prices. It holds the lists exactly as passed, and virtualize builds a new
 * snapshot with replaced lists, keeping the current cached prices unless new ones are given.
 */
package com.elvelin.inventory.navidad.core.pricediscovery

import java.math.BigDecimal
import kotlin.random.Random

public class PriceDiscoveryContext(
    private val pool: List<AdCall>,
    private val active: List<AdCall>,
    private val cachedPrices: List<BigDecimal> = emptyList(),
) {
    public fun virtualize(
        pool: List<AdCall>,
        active: List<AdCall>,
        cachedPrices: List<BigDecimal> = this.cachedPrices,
    ): PriceDiscoveryContext =
        PriceDiscoveryContext(
            pool = pool,
            active = active,
            cachedPrices = cachedPrices,
        )

    public fun anyActiveCalls(): Boolean = active.isNotEmpty()

    /**
     * Returns the first match, so duplicate ids resolve to the earliest pooled call; null when the
     * id is absent.
     */
    public fun getAdCallByIdFromPool(id: String): AdCall? = pool.firstOrNull { it.id == id }

    public val poolAdCalls: List<AdCall> get() = pool

    public fun isAdCacheEmpty(): Boolean = cachedPrices.isEmpty()

    /**
     * Null when nothing is cached; compareTo makes 1.0 and 1.00 tie.
     */
    public val highestCachedPrice: BigDecimal? get() = cachedPrices.maxWithOrNull(Comparator { a, b -> a.compareTo(b) })

    /**
     * Draws from the default Random, so repeated reads can differ; null on an empty pool.
     */
    public val randomAdCall: AdCall? get() = pool.randomOrNull(Random)

    public fun getRandomDynamicCall(): AdCall? = pool.filter { it.callType is AdCallType.Dynamic }.randomOrNull(Random)

    public val randomAdMobProCall: AdCall? get() = pool.filter { it.callType is AdCallType.AdMobPro }.randomOrNull(Random)

    /**
     * Lists only ids, not whole calls.
     */
    public override fun toString(): String {
        val poolIDs = pool.map { it.id }
        val activeIDs = active.map { it.id }
        val cached = cachedPrices.toLogString()
        return "PriceDiscoveryContext(poolIDs=$poolIDs, activeIDs=$activeIDs, cachedPrices=$cached)"
    }
}
