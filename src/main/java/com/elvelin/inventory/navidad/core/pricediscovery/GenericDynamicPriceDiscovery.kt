/*
 * Searches for a dynamic price by multiplying a base price by a list of multipliers. The base is
 * the last price accepted as a fill, or the default when there is none. Each normal probe walks
 * the list from its end toward its start and wraps back to the end. The last known price is stored
 * per ad unit through the state store and reloaded at construction, and clearState removes it.
 * update passes every result to a penalty box, which decides whether a fill may replace the base,
 * and each accepted fill restarts the walk at the last multiplier. All public methods hold one
 * lock, so next, update and clearState never interleave.
 */
package com.elvelin.inventory.navidad.core.pricediscovery

import com.elvelin.inventory.navidad.core.yieldoptimizer.YoLog
import java.math.BigDecimal

internal class GenericDynamicPriceDiscovery(
    searchPoints: List<Double>,
    private val defaultPrice: AdPrice,
    adUnitId: String,
    private val stateStore: PriceDiscoveryStateStore,
    penaltyBoxForced: Boolean = false,
) : PriceDiscovery {

    /**
     * The multipliers are converted with BigDecimal.valueOf, so 0.1 becomes exactly 0.1 and not
     * its binary expansion.
     */
    private val searchPoints: List<AdPrice>
    private val lastKnownPriceKey: String
    /**
     * This is null when nothing was persisted and no fill has been accepted; nextInternal then
     * uses defaultPrice as the base.
     */
    private var lastKnownPrice: AdPrice?
    private var index: Int

    private val penaltyBox: PenaltyBox
    private val lock: Any

    init {
        require(searchPoints.isNotEmpty()) { "searchPoints must not be empty" }
        this.searchPoints = searchPoints.map { BigDecimal.valueOf(it) }
        this.lastKnownPriceKey = PriceDiscoveryStateStore.dynamicLastKnownPriceKey(adUnitId)
        this.lastKnownPrice = stateStore.getBigDecimal(this.lastKnownPriceKey)
        // The walk starts at the last search point.
        this.index = this.searchPoints.size - 1
        this.penaltyBox = PenaltyBox(forced = penaltyBoxForced)
        this.lock = Any()
        logInternal("init search: searchPoints=${this.searchPoints.toLogString()}, defaultPrice=${defaultPrice.toLogString()}, adUnitId=${adUnitId}, persistedLastKnownPrice=${this.lastKnownPrice.toLogString()}")
    }

    // All mutable state is guarded by [lock].
    override fun update(adCallId: String, requestedPrice: AdPrice, result: AdCallResult) {
        synchronized(lock) {
            logInternal("update: adCallID=${adCallId}, requestedPrice=${requestedPrice.toLogString()}, result=${result}")
            // The result is recorded before isActive is read below, so that read can already take
            // this result into account.
            penaltyBox.record(requestedPrice, result)
            // A fill is promoted only if it is informative or the penalty box is inactive.
            val (effectiveFilled, fillPrice) = when (result) {
                is AdCallResult.Fill ->
                    (PenaltyBox.isInformative(requestedPrice, result.price) || !penaltyBox.isActive) to result.price
                AdCallResult.NoFill -> false to null
            }
            logInternal("update: adCallID=${adCallId}, penaltyBoxActive=${penaltyBox.isActive}, effectiveFilled=${effectiveFilled}")
            if (effectiveFilled) {
                // Without a fill price, the requested price is only promoted if it raises the last known price.
                val newLastKnownPrice = fillPrice ?: run {
                    // This return leaves update entirely and skips the store write and the index
                    // reset. For example, with a last known price of 2.0, a fill without a price
                    // at a requested 1.5 changes nothing, while one at 2.5 promotes 2.5.
                    if (requestedPrice <= (lastKnownPrice ?: AdPrice.ZERO)) return
                    requestedPrice
                }
                lastKnownPrice = newLastKnownPrice
                stateStore.putBigDecimal(lastKnownPriceKey, newLastKnownPrice)
                // After an accepted fill, the next normal probe starts again at the last search
                // point.
                resetIndex()
                logInternal("update fill: newLastKnownPrice=${newLastKnownPrice.toLogString()}, newIndex=${index}")
            }
        }
    }

    override fun clearState() {
        synchronized(lock) {
            lastKnownPrice = null
            resetIndex()
            stateStore.remove(lastKnownPriceKey)
            logInternal("clearState: lastKnownPrice cleared, index reset")
        }
    }

    /**
     * outputExt is ignored. The values are read under the lock, so they form one consistent
     * snapshot.
     */
    override fun makeEventData(outputExt: AdCallOutputExt?): Map<String, Any?> = synchronized(lock) {
        mapOf(
            "t" to "search",
            "sP" to searchPoints,
            "dP" to defaultPrice,
            "lKP" to lastKnownPrice,
            "i" to index,
        )
    }

    override fun next(
        context: PriceDiscoveryContext,
        floorPrice: AdPrice,
    ): Pair<AdCall, AdPrice>? {
        return synchronized(lock) {
            // With no active calls, the probe uses search point 0 and leaves the index unchanged.
            if (context.anyActiveCalls()) {
                nextNormal(
                    context = context,
                    floorPrice = floorPrice,
                )
            } else {
                nextCold(
                    context = context,
                    floorPrice = floorPrice,
                )
            }
        }
    }

    private fun nextCold(
        context: PriceDiscoveryContext,
        floorPrice: AdPrice,
    ): Pair<AdCall, AdPrice>? {
        logInternal("next cold")
        return nextInternal(
            context = context,
            floorPrice = floorPrice,
            nextIndex = 0,
        )
    }

    private fun nextNormal(
        context: PriceDiscoveryContext,
        floorPrice: AdPrice,
    ): Pair<AdCall, AdPrice>? {
        logInternal("next normal")
        // The current index is used for this probe and then moved down, wrapping at 0. For
        // example, with three points and index 2, successive probes use points 2, 1, 0 and then 2
        // again.
        val prevIndex = index
        if (prevIndex == 0) {
            resetIndex()
        } else {
            index = prevIndex - 1
        }
        logInternal("advance index: prev=${prevIndex}, newIndex=${index}")
        val result = nextInternal(
            context = context,
            floorPrice = floorPrice,
            nextIndex = prevIndex,
        )
        // Restoring the index means a probe that found no call, or an unsupported call type, does
        // not use up a search point.
        if (result == null) {
            index = prevIndex
            logInternal("reverting index back to ${index} (no call available)")
        }
        return result
    }

    private fun nextInternal(
        context: PriceDiscoveryContext,
        floorPrice: AdPrice,
        nextIndex: Int,
    ): Pair<AdCall, AdPrice>? {
        logInternal("next internal: nextIndex=${nextIndex}, floorPrice=${floorPrice.toLogString()}, context=${context}")
        val basePrice = lastKnownPrice ?: defaultPrice
        // For example, a base of 2.00 times a point of 1.5 requests 3.000. That value is then
        // raised to the floor price, and to the highest cached price, whenever either of them is
        // greater.
        val request = basePrice * searchPoints[nextIndex]
        var requestedPrice = request.max(floorPrice)
        logInternal("next internal: requestedPrice=${requestedPrice.toLogString()}")
        context.highestCachedPrice?.let { highest ->
            logInternal("next internal: highestCachedPrice=${highest.toLogString()}")
            requestedPrice = requestedPrice.max(highest)
        }
        val call = context.randomAdCall ?: run {
            logInternal("next internal: no ad call in pool")
            return null
        }
        logInternal("next internal: adCallID=${call.id}")
        // Only dynamic calls can carry the searched price. Fixed and AdMob Pro calls return null,
        // and nextNormal then restores the index.
        return when (call.callType) {
            AdCallType.Dynamic -> call to requestedPrice

            is AdCallType.Fixed -> {
                logInternalE("next internal: fixed calls not supported, adCallID=${call.id}")
                null
            }

            AdCallType.AdMobPro -> {
                logInternalE("next internal: AdMob Pro calls not supported, adCallID=${call.id}")
                null
            }
        }
    }

    /**
     * Points the walk back at the largest index, which is also the starting position.
     */
    private fun resetIndex() {
        index = searchPoints.size - 1
    }

    private fun logInternal(log: String) = YoLog.d("GenericDynamicPriceDiscovery", log)
    private fun logInternalE(log: String) = YoLog.e("GenericDynamicPriceDiscovery", log)
}
