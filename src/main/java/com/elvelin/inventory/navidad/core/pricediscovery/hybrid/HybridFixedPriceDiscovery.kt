package com.elvelin.inventory.navidad.core.pricediscovery.hybrid

import com.elvelin.inventory.navidad.core.pricediscovery.AdCall
import com.elvelin.inventory.navidad.core.pricediscovery.AdCallOutputExt
import com.elvelin.inventory.navidad.core.pricediscovery.AdCallResult
import com.elvelin.inventory.navidad.core.pricediscovery.AdCallType
import com.elvelin.inventory.navidad.core.pricediscovery.PriceDiscovery
import com.elvelin.inventory.navidad.core.pricediscovery.PriceDiscoveryContext
import com.elvelin.inventory.navidad.core.pricediscovery.toLogString
import com.elvelin.inventory.navidad.core.yieldoptimizer.YoLog
import java.math.BigDecimal

/**
 * Hybrid's behavior for a pool that contains ONLY fixed ad calls: find the
 * largest / closest fixed slot.
 *
 * * Update: forwards to inner.
 * * Next: forwards to inner to discover the optimal price, then snaps to the
 * nearest fixed slot.
 * * ClearState: forwards to inner.
 * * MakeEventData: inner's data PLUS an "snP" (snapPercent) and "fP" (floorPrices) entry.
 */
class HybridFixedPriceDiscovery(
    private val inner: HybridDynamicPriceDiscovery,
    private val snapPercent: Double,
    /** Floor prices; read-only after init and simply reported in the event data. */
    floorPrices: Map<String, BigDecimal> = emptyMap(),
) : PriceDiscovery {
    private companion object {
        const val INNER_DATA_KEY = "iPD"
        const val CONTEXT_VERSION = "1.0.0"
        const val CONTEXT_TYPE = "hybridFixed"

        const val VIRTUAL_POOL_SIZE = 10
    }

    /** Read-only after init; the event data reports it as-is. */
    private val floorPrices: Map<String, BigDecimal> = floorPrices.toMap()

    init {
        // Values outside [0, 1] throw at construction. With 0, window snapping is skipped and only
        // the down or cold-up rules apply.
        require(snapPercent in 0.0..1.0) { "snapPercent must be in [0, 1]" }
        logInternal("init: snapPercent=$snapPercent")
    }

    /**
     * Built from the Double's decimal string, so 0.1 becomes exactly 0.1 rather than its binary
     * approximation.
     */
    private val snapMultiplier: BigDecimal = BigDecimal.valueOf(snapPercent)

    /**
     * Inner only ever sees these ten dynamic placeholders, so it prices as if the pool were all
     * dynamic, and the fixed slots are chosen afterwards by snapping.
     */
    private val virtualPool: List<AdCall> = List(VIRTUAL_POOL_SIZE) { index ->
        AdCall(
            id = "virtual-tmp-${index + 1}",
            callType = AdCallType.Dynamic,
        )
    }
    /**
     * While warm, inner sees exactly one active call, the first virtual one, whatever the real
     * number of active calls.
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
        // Inner receives the sanitized result, but the log above shows the raw one.
        inner.update(adCallId, requestedPrice, sanitizeFillPrice(result, logTag = "HybridFixedPriceDiscovery"))
    }

    override fun next(
        context: PriceDiscoveryContext,
        floorPrice: BigDecimal,
    ): Pair<AdCall, BigDecimal>? = synchronized(lock) {
        nextInternal(context, floorPrice)
    }

    override fun clearState() = synchronized(lock) {
        logInternal("clearState")
        inner.clearState()
    }

    override fun makeEventData(outputExt: AdCallOutputExt?): Map<String, Any> = synchronized(lock) {
        mapOf(
            "v" to CONTEXT_VERSION,
            "t" to CONTEXT_TYPE,
            "snP" to snapPercent,
            "fP" to floorPrices,
            INNER_DATA_KEY to inner.makeEventData(),
        )
    }

    private fun nextInternal(
        context: PriceDiscoveryContext,
        floorPrice: BigDecimal,
    ): Pair<AdCall, BigDecimal>? {
        // Dynamic and AdMob Pro calls are dropped here, so a pool holding only those returns null
        // before inner is asked for a price.
        val candidates = collectCandidates(context)
        if (candidates.isEmpty()) {
            logInternal("next: no fixed ad call in the pool, no call made")
            return null
        }

        // Cold means no ad call is active.
        val isCold = !context.anyActiveCalls()

        // Run inner with a context virtualized onto the virtual pool.
        val virtualized = context.virtualize(
            pool = virtualPool,
            // The real active calls are represented by a virtual one; empty while cold.
            active = if (isCold) emptyList() else virtualActive,
        )
        // Only the price is kept. The virtual call inner picks is discarded, because the returned
        // call must be a real fixed slot.
        val calcPrice = inner.next(virtualized, floorPrice)?.second

        if (calcPrice == null) {
            logInternal("next: inner returned no price, no call made")
            return null
        }

        // Closest slot within the window, else the highest slot below; only
        // when cold, the lowest slot above.
        val snapped = snapWithinWindow(candidates, calcPrice)
            ?: snapDown(candidates, calcPrice)
            ?: if (isCold) snapUpCold(candidates, calcPrice) else null
        // A warm miss can only come from every slot lying above calcPrice, because snapDown finds
        // a slot whenever any is at or below it.
        if (snapped != null) return snapped

        if (!isCold) {
            // Warm and every fixed slot lies above calcPrice: no call.
            logInternal("next: no fixed slot at or below calcPrice=${calcPrice.toLogString()} and not cold, no call made")
        }
        // When cold, snapUpCold has already logged why nothing was picked.
        return null
    }

    /** Collects (call, price) pairs from fixed ad calls, logging anything else. */
    private fun collectCandidates(context: PriceDiscoveryContext): List<Pair<AdCall, BigDecimal>> {
        val candidates = mutableListOf<Pair<AdCall, BigDecimal>>()
        for (adCall in context.poolAdCalls) {
            when (val callType = adCall.callType) {
                is AdCallType.Fixed -> {
                    // Negative floors are logged but still kept as candidates, so they can win
                    // snapDown.
                    if (callType.floorPrice.signum() < 0) {
                        logInternalE("next: fixed ad call '${adCall.id}' has a negative floorPrice=${callType.floorPrice.toLogString()}")
                    }
                    candidates += adCall to callType.floorPrice
                }
                AdCallType.Dynamic -> {
                    logInternalE("next: expects only fixed calls, ignoring dynamic call '${adCall.id}'")
                }
                AdCallType.AdMobPro -> {
                    logInternalE("next: expects only fixed calls, ignoring AdMob Pro call '${adCall.id}'")
                }
            }
        }
        return candidates
    }

    /** The closest fixed slot to [calcPrice] within ±[snapPercent]; ties favor the lower price. */
    private fun snapWithinWindow(
        candidates: List<Pair<AdCall, BigDecimal>>,
        calcPrice: BigDecimal,
    ): Pair<AdCall, BigDecimal>? {
        if (snapPercent <= 0.0) return null
        // Example: calcPrice 2.00 with snapPercent 0.1 gives a half-width of 0.20, so slots from
        // 1.80 to 2.20 qualify. A zero or negative calcPrice gives a window that only an exact or
        // out-of-range match can hit.
        val windowHalf = calcPrice.multiply(snapMultiplier)
        val closest = candidates
            .filter { (_, value) -> value.subtract(calcPrice).abs() <= windowHalf }
            .minWithOrNull(compareBy({ (_, value) -> value.subtract(calcPrice).abs() }, { (_, value) -> value }))
            ?: return null
        logInternal(
            "next: snapped calcPrice=${calcPrice.toLogString()} to the closest slot " +
                "'${closest.first.id}' at ${closest.second.toLogString()} (within ${snapPercent * 100.0}%)",
        )
        return closest
    }

    /** The highest fixed slot at or below [calcPrice]. */
    private fun snapDown(
        candidates: List<Pair<AdCall, BigDecimal>>,
        calcPrice: BigDecimal,
    ): Pair<AdCall, BigDecimal>? {
        val below = candidates
            .filter { (_, value) -> value <= calcPrice }
            .maxWithOrNull(compareBy { (_, value) -> value })
            ?: return null
        logInternal(
            "next: snapped calcPrice=${calcPrice.toLogString()} down to '${below.first.id}' " +
                "at ${below.second.toLogString()}",
        )
        return below
    }

    /** Cold fallback: the lowest fixed slot above [calcPrice]. */
    private fun snapUpCold(
        candidates: List<Pair<AdCall, BigDecimal>>,
        calcPrice: BigDecimal,
    ): Pair<AdCall, BigDecimal>? {
        val above = candidates
            .filter { (_, value) -> value > calcPrice }
            .minWithOrNull(compareBy { (_, value) -> value })
        if (above == null) {
            logInternalE("next: cold with no slot above calcPrice=${calcPrice.toLogString()}, no call made")
            return null
        }
        logInternal(
            "next: cold, snapped calcPrice=${calcPrice.toLogString()} up to '${above.first.id}' " +
                "at ${above.second.toLogString()}",
        )
        return above
    }

    private fun logInternal(message: String) = YoLog.d("HybridFixedPriceDiscovery", message)
    private fun logInternalE(message: String) = YoLog.e("HybridFixedPriceDiscovery", message)
}
