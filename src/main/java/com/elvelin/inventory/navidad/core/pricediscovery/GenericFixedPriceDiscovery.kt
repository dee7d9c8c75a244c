/*
 * Chooses which fixed-floor ad call to request next, following a configured order of call ids.
 * With no calls in flight, next scans the order from the front and returns the first pooled Fixed
 * call whose floor reaches the caller's floor. With calls in flight, it walks a cursor from the
 * end of the order toward the front, wrapping round, and returns each pooled Fixed call at its own
 * floor. update moves the cursor back to the end after a fill at or beyond its position, and every
 * public method takes the same lock because they all share that cursor.
 */
package com.elvelin.inventory.navidad.core.pricediscovery

import com.elvelin.inventory.navidad.core.yieldoptimizer.YoLog
import java.math.BigDecimal
import kotlin.NoWhenBranchMatchedException

internal class GenericFixedPriceDiscovery(
    adCallOrder: List<String>,
    floorPrices: Map<String, BigDecimal> = emptyMap(),
) : PriceDiscovery {
    /**
     * Copied so later changes to the caller's list cannot shift the positions the cursor points
     * at.
     */
    private val order = adCallOrder.toList()
    /**
     * Only reported through makeEventData; selection reads floors from each call's type instead.
     */
    private val floorPrices: Map<String, BigDecimal> = floorPrices.toMap()
    /**
     * Cursor for the walk in nextNormal, holding the position tried next; it starts at the last
     * entry and, whenever nextNormal is not running, lies in 0..lastIndex.
     */
    private var index = order.lastIndex
    private val lock = Any()

    init {
        // Property initializers run before this block, so with an empty list index would already
        // be -1; this check throws before such an object can be used.
        require(adCallOrder.isNotEmpty()) { "adCallOrder must not be empty" }
        logInternal("init: adCallOrder=$order")
    }

    override fun update(
        adCallId: String,
        requestedPrice: BigDecimal,
        result: AdCallResult,
    ) {
        synchronized(lock) {
            logInternal(
                "update: adCallID=$adCallId, requestedPrice=${requestedPrice.toLogString()}, result=$result",
            )

            if (result is AdCallResult.Fill) {
                // indexOf gives the first position, so an id listed twice is always treated as its
                // earlier entry.
                val filledIndex = order.indexOf(adCallId)
                if (filledIndex == -1) {
                    logInternalE("update: called with unknown adCallID '$adCallId'")
                    return@synchronized
                }
                val previousIndex = index
                // Example with order [a, b, c]: after c is issued the cursor is 1; a fill on c (2
                // >= 1) resets it to 2 so c is tried again, while a fill on a (0 < 1) leaves it at
                // 1. Non-fill results never touch the cursor.
                if (filledIndex >= previousIndex) {
                    index = order.lastIndex
                }
                logInternal(
                    "update fill: filledIndex=$filledIndex, previousIndex=$previousIndex, newIndex=$index",
                )
            }
        }
    }

    override fun next(
        context: PriceDiscoveryContext,
        floorPrice: BigDecimal,
    ): Pair<AdCall, BigDecimal>? {
        synchronized(lock) {
            // With nothing in flight the cold path runs, which also rewinds the cursor to the end.
            return if (!context.anyActiveCalls()) {
                nextCold(context, floorPrice)
            } else {
                nextNormal(context)
            }
        }
    }

    private fun nextCold(
        context: PriceDiscoveryContext,
        floorPrice: BigDecimal,
    ): Pair<AdCall, BigDecimal>? {
        logInternal("next cold: inputFloorPrice=${floorPrice.toLogString()}, context=$context")

        index = order.lastIndex

        // Scans front to back, the opposite direction of the normal walk, and returns the call's
        // own floor rather than the requested one.
        for (adCallID in order) {
            val adCall = context.getAdCallByIdFromPool(adCallID)
            if (adCall == null) {
                logInternalE("next cold: adCallID=$adCallID not found in pool")
                continue
            }
            when (val type = adCall.callType) {
                is AdCallType.Fixed -> {
                    // BigDecimal comparison here ignores scale, so a floor of 1.0 qualifies for a
                    // requested 1.00.
                    if (type.floorPrice >= floorPrice) {
                        logInternal("next cold: selected adCallID=$adCallID, floorPrice=${type.floorPrice.toLogString()}")
                        return adCall to type.floorPrice
                    }
                    logInternal(
                        "next cold: skipping adCallID=$adCallID, floorPrice=${type.floorPrice.toLogString()} below inputFloorPrice=${floorPrice.toLogString()}"
                    )
                    continue
                }

                // Returns null for the whole scan instead of skipping, so Fixed calls later in the
                // order are not reached.
                AdCallType.Dynamic -> {
                    logInternalE("next cold: dynamic calls not supported, adCallID=$adCallID")
                    return null
                }

                AdCallType.AdMobPro -> {
                    logInternalE("next cold: AdMob Pro calls not supported, adCallID=$adCallID")
                    return null
                }
            }
        }
        logInternal("next cold: no call found for inputFloorPrice=${floorPrice.toLogString()}")
        return null
    }

    override fun clearState() {
        synchronized(lock) {
            index = order.lastIndex
            logInternal("clearState: index reset")
        }
    }

    /**
     * outputExt is ignored; the snapshot is built under the lock so the reported index matches the
     * order it refers to.
     */
    override fun makeEventData(outputExt: AdCallOutputExt?): Map<String, Any> {
        synchronized(lock) {
            return mapOf(
                "t" to "fixed",
                "aCO" to order,
                "fP" to floorPrices,
                "i" to index,
            )
        }
    }

    private fun nextNormal(context: PriceDiscoveryContext): Pair<AdCall, BigDecimal>? {
        logInternal("next normal: context=$context")
        // Missing calls step the cursor down without wrapping, so running out of entries ends the
        // loop with the cursor at -1.
        while (index >= 0) {
            val adCallID = order[index]
            val adCall = context.getAdCallByIdFromPool(adCallID)
            if (adCall == null) {
                logInternal("next normal: adCallID=$adCallID not in pool, skipping")
                index -= 1
                continue
            }

            // The cursor moves on before the type check, so a Dynamic or AdMobPro entry is also
            // stepped past. Example: with three entries, issuing position 0 wraps the cursor to 2.
            index = if (index > 0) index - 1 else order.lastIndex

            when (val type = adCall.callType) {
                is AdCallType.Fixed -> {
                    logInternal("next normal: selected adCallID=$adCallID, floorPrice=${type.floorPrice.toLogString()}, newIndex=$index")
                    return adCall to type.floorPrice
                }
                AdCallType.Dynamic -> {
                    logInternalE("next normal: dynamic calls not supported, adCallID=$adCallID")
                    return null
                }
                AdCallType.AdMobPro -> {
                    logInternalE("next normal: AdMob Pro calls not supported, adCallID=$adCallID")
                    return null
                }
            }
        }

        // Reached only when every position from the cursor down to 0 is missing from the pool;
        // entries above the cursor are not retried in this call, which returns null, but the next
        // walk starts at the end again.
        index = order.lastIndex

        logInternal("next normal: no call found in pool, resetting index")

        return null
    }

    private fun logInternal(log: String) {
        YoLog.d("GenericFixedPriceDiscovery", log)
    }

    private fun logInternalE(log: String) {
        YoLog.e("GenericFixedPriceDiscovery", log)
    }
}
