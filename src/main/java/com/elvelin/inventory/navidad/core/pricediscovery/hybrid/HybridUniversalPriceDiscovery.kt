package com.elvelin.inventory.navidad.core.pricediscovery.hybrid

import com.elvelin.inventory.navidad.core.pricediscovery.AdCall
import com.elvelin.inventory.navidad.core.pricediscovery.AdCallOutputExt
import com.elvelin.inventory.navidad.core.pricediscovery.AdCallResult
import com.elvelin.inventory.navidad.core.pricediscovery.AdCallType
import com.elvelin.inventory.navidad.core.pricediscovery.PriceDiscovery
import com.elvelin.inventory.navidad.core.pricediscovery.PriceDiscoveryContext
import com.elvelin.inventory.navidad.core.pricediscovery.toLogString
import com.elvelin.inventory.navidad.core.yieldoptimizer.Fuzzer
import com.elvelin.inventory.navidad.core.yieldoptimizer.YoLog
import java.math.BigDecimal

/**
 * Hybrid's behavior for a pool of any kind of ad calls.
 *
 * * Update: forwards to inner. And resets the no fill history on a [AdCallResult.Fill].
 * * Next: forwards to inner for a price, probing at a fuzz of the highest cached ad price when that beats it.
 * * ClearState: clean-up the no fill history and inner
 * * MakeEventData: inner's data PLUS an "sP" (snapPercent) & sPW (snapPercentWide) & fSDONF (fixedSearchDepthOnNoFill) and fP (floorPrices) entry.
 */
class HybridUniversalPriceDiscovery(
    private val inner: HybridDynamicPriceDiscovery,
    snapPercent: Double,
    snapPercentWide: Double,
    fixedSearchDepthOnNoFill: Int = 0,
    /** Floor prices; read-only after init and simply reported in the event data. */
    floorPrices: Map<String, BigDecimal> = emptyMap(),
) : PriceDiscovery {
    private companion object {
        const val INNER_DATA_KEY = "iPD"
        const val CONTEXT_VERSION = "1.0.0"
        const val CONTEXT_TYPE = "hybridUniversal"

        const val VIRTUAL_POOL_SIZE = 10
    }

    private val selector = CallSelector(
        snapPercent = snapPercent,
        snapPercentWide = snapPercentWide,
    )
    private val noFillHistory = NoFillHistory(fixedSearchDepthOnNoFill)

    /** Read-only after init; the event data reports it as-is. */
    private val floorPrices: Map<String, BigDecimal> = floorPrices.toMap()

    /**
     * The cached ad price we last probed for (see [nextInternal]). Nulled on
     * any Fill and on clearState.
     */
    private var cachedAdProbedPrice: BigDecimal? = null

    init {
        logInternal("init: snapPercent=${selector.snapPercent}, snapPercentWide=${selector.snapPercentWide}, fixedSearchDepthOnNoFill=${noFillHistory.searchDepth}")
    }

    private val virtualPool: List<AdCall> = List(VIRTUAL_POOL_SIZE) { index ->
        AdCall(
            id = "virtual-tmp-${index + 1}",
            callType = AdCallType.Dynamic,
        )
    }
    /**
     * While warm, inner sees exactly one active virtual call, whatever the real number of active
     * calls.
     */
    private val virtualActive: List<AdCall> = listOf(virtualPool[0])

    /** One lock serializes update, next, clearState and makeEventData. */
    private val lock = Any()

    override fun update(
        adCallId: String,
        requestedPrice: BigDecimal,
        result: AdCallResult,
    ) = synchronized(lock) {
        logInternal("update: adCallID=$adCallId, requestedPrice=${requestedPrice.toLogString()}, result=$result")
        // Only a Fill clears the no-fill depth and the probe marker. NoFill and other results
        // leave both as they are, so repeated probes and no-fill searches keep their state.
        if (result is AdCallResult.Fill) {
            noFillHistory.reset()
            cachedAdProbedPrice = null
        }
        // Inner is given the sanitized result, after the local state above has been reset using
        // the raw result type.
        inner.update(adCallId, requestedPrice, sanitizeFillPrice(result, logTag = "HybridUniversalPriceDiscovery"))
    }

    override fun next(
        context: PriceDiscoveryContext,
        floorPrice: BigDecimal,
    ): Pair<AdCall, BigDecimal>? = synchronized(lock) {
        nextInternal(context, floorPrice)
    }

    override fun clearState() = synchronized(lock) {
        logInternal("clearState")
        noFillHistory.reset()
        cachedAdProbedPrice = null
        inner.clearState()
    }

    override fun makeEventData(outputExt: AdCallOutputExt?): Map<String, Any> = synchronized(lock) {
        mapOf(
            "v" to CONTEXT_VERSION,
            "t" to CONTEXT_TYPE,
            "sP" to selector.snapPercent,
            "sPW" to selector.snapPercentWide,
            "fSDONF" to noFillHistory.searchDepth,
            "fP" to floorPrices,
            INNER_DATA_KEY to inner.makeEventData(),
        )
    }

    private fun nextInternal(
        context: PriceDiscoveryContext,
        floorPrice: BigDecimal,
    ): Pair<AdCall, BigDecimal>? {
        // If the pool is empty, this returns before inner is asked, so inner's state is left
        // unchanged.
        if (context.poolAdCalls.isEmpty()) {
            logInternal("next: empty pool, no call made")
            return null
        }

        // The best ad we have pulled before, as a price..
        val cachedBest = context.highestCachedPrice
        // Probe for the same cached ad only once, unless the external floor has reached it.
        cachedAdProbedPrice?.let { lastProbed ->
            if (cachedBest != null && lastProbed.compareTo(cachedBest) == 0) {
                // The skip only applies while the cached price is strictly above the external
                // floor. Once the floor is equal or higher, a normal pick follows again.
                if (cachedBest.compareTo(floorPrice) > 0) {
                    logInternal("next: cached ad at ${cachedBest.toLogString()} was already probed for; skipping")
                    return null
                } else {
                    // The external floor is at or above the ad we probed for: fall through to the
                    // normal pick below without touching the stored price.
                    logInternal("next: external floor ${floorPrice.toLogString()} is at or above the cached ad " +
                        "at ${cachedBest.toLogString()}; probing anyway")
                }
            } else {
                // The cached ad we probed for is no longer the highest one.
                logInternal("next: cached ad we deferred to is gone; probing again")
                // The marker is also cleared when the highest cached price becomes null.
                cachedAdProbedPrice = null
            }
        }

        // Run inner with a context virtualized onto the virtual pool.
        val virtualized = context.virtualize(
            pool = virtualPool,
            // The real active calls are represented by a virtual one; empty while cold.
            active = if (context.anyActiveCalls()) virtualActive else emptyList(),
            cachedPrices = emptyList(),
        )

        // callContext is also emptied for inner, so only the virtual pool and the virtual active
        // call shape its price.
        val calcPrice = inner.next(virtualized, floorPrice)?.second
        if (calcPrice == null) {
            logInternalE("next: inner returned no price, no call made")
            return null
        }

        var finalPrice = calcPrice
        // When the cached ad beats the calculated price, probe at a ±5% uniform
        // fuzz of the cached price instead.
        val cachedAbove = if (cachedBest != null && cachedBest > calcPrice) cachedBest else null
        if (cachedAbove != null) {
            val nickedPrice = BigDecimal.valueOf(
                Fuzzer.uniform(cachedAbove.toDouble(), HIGHEST_CACHED_AD_FUZZ_PERCENT),
            )
            logInternal("next: cached ad at ${cachedAbove.toLogString()} beats calculated ${calcPrice.toLogString()}; " +
                "probing at a fuzz of it, ${nickedPrice.toLogString()}")
            finalPrice = nickedPrice
        }

        // The real context goes to the selector here, not the virtualized one, so real fixed and
        // dynamic calls are chosen from here on.
        val selected = selector.selectWithHistory(
            context = context,
            calcPrice = finalPrice,
            history = noFillHistory,
        )
        val calcPriceLog = finalPrice.toLogString()
        val strategy = if (selected == null) "no call" else "'${selected.first.id}' at ${selected.second.toLogString()}"
        logInternal("next: calcPrice=$calcPriceLog -> $strategy")

        // Remember the cached price once a call was picked while probing for it.
        if (cachedAbove != null && selected != null) {
            // Storing the unfuzzed cached price keeps the exact compareTo match above true on
            // later calls. If nothing was selected, the marker is left alone, so the next call may
            // probe again.
            cachedAdProbedPrice = cachedAbove
        }
        return selected
    }

    private fun logInternal(message: String) = YoLog.d("HybridUniversalPriceDiscovery", message)
    private fun logInternalE(message: String) = YoLog.e("HybridUniversalPriceDiscovery", message)
}
