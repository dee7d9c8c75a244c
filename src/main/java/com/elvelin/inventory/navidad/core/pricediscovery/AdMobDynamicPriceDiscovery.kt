package com.elvelin.inventory.navidad.core.pricediscovery

import com.elvelin.inventory.navidad.core.yieldoptimizer.YoLog
import java.math.BigDecimal

/**
 * A decorator for [PriceDiscovery] implementations that configures AdMob waterfall call parameters.
 *
 * There are two exposed AdMob parameters: the maximum number of waterfall calls and the ceil price of said waterfall
 * calls.
 *
 * The maximum number of waterfall calls is a straight pass-through.
 *
 * The ceil price is the mean of the price point (maxWFCalls - 1) places after the first point above the price and
 * the point following it. If there is no such following point, a multiple of the last point is used instead
 * (currently 1.2).
 *
 * @param innerPD The inner [PriceDiscovery] instance to configure with AdMob parameters.
 * @param maxWFCalls The maximum number of waterfall calls.
 */
internal class AdMobDynamicPriceDiscovery(private val innerPD: PriceDiscovery, private val maxWFCalls: Int) :
    PriceDiscovery {
    private companion object {
        val TWO = BigDecimal.valueOf(2)
        val CEIL_END_MULTIPLIER = BigDecimal("1.2")
    }

    // region Helpers
    private fun logInternal(log: String) {
        YoLog.d("AdMobDynamicPriceDiscovery", log)
    }
    // endregion

    init {
        logInternal("init: maxWFCalls=$maxWFCalls")
    }

    override fun update(adCallId: String, requestedPrice: BigDecimal, result: AdCallResult) {
        logInternal("update: adCallID=$adCallId, requestedPrice=${requestedPrice.toLogString()}, result=$result")
        return innerPD.update(adCallId, requestedPrice, result)
    }

    override fun clearState() {
        logInternal("clearState")
        innerPD.clearState()
    }

    override fun makeEventData(outputExt: AdCallOutputExt?): Map<String, Any?> {
        // "mWC" is always added. "wC" is added only when the given extension is the AdMob one
        // carrying a ceiling. Keys from the inner map are overwritten on collision.
        return (innerPD.makeEventData() ?: emptyMap()) + mapOf("mWC" to maxWFCalls) +
                ((outputExt as? AdCallOutputExt.AdMob)?.let { mapOf("wC" to it.ceil) } ?: emptyMap())
    }

    override fun next(context: PriceDiscoveryContext, floorPrice: BigDecimal): Pair<AdCall, BigDecimal>? {
        logInternal("next: for floorPrice=${floorPrice.toLogString()}")
        // A null from the inner discovery is passed straight through, with no AdMob parameters
        // applied.
        val (innerAdCall, innerPrice) = innerPD.next(context, floorPrice) ?: run {
            logInternal("next: inner PD returned null, returning null")
            return null
        }
        logInternal("next: inner PD returned adCallID=${innerAdCall.id}, price=${innerPrice.toLogString()}")

        // Based on that, set the WF ceiling:
        // 1. Find index of the first price point above the given price.
        // 2. Take the mean of the point (maxWFCalls - 1) after it and the one following that.
        val outAdCall = innerAdCall.copy(outputExt = null)
        if (outAdCall.inputExt is AdCallInputExt.AdMob && outAdCall.inputExt.wfPricePoints.isNotEmpty()) {
            val pricePoints = outAdCall.inputExt.wfPricePoints
            logInternal("next: WF price points=${pricePoints.toLogString()}")

            // Compute the index of the first point that exceeds the given price. See above.
            val startIndex = pricePoints.indexOfFirst { it > innerPrice }
            val ceilIndex = when {
                // No point lies above the price, so there is nothing to bound and the call goes
                // out without a ceiling.
                startIndex < 0 -> {
                    logInternal(
                        "next: price=${innerPrice.toLogString()} exceeds all WF price points, no ceil set, " +
                                "returning adCallID=${outAdCall.id}, price=${innerPrice.toLogString()}"
                    )
                    return (outAdCall to innerPrice)
                }
                // If there is no point after the ceil index, use a multiple of the last point.
                startIndex + (maxWFCalls - 1) >= pricePoints.size - 1 -> {
                    val additionalPrice = pricePoints.last().multiply(CEIL_END_MULTIPLIER)
                    logInternal(
                        "next: returning adCallID=${outAdCall.id}, price=${innerPrice.toLogString()}, " +
                                "ceil=${additionalPrice.toLogString()} (ceilIndex=${startIndex + (maxWFCalls - 1)})"
                    )
                    return (
                            outAdCall.copy(
                                outputExt = AdCallOutputExt.AdMob(additionalPrice)
                            ) to innerPrice)
                }
                else -> startIndex + (maxWFCalls - 1)
            }

            // Example: points [1, 2, 3, 4, 5], price 1.5, maxWFCalls 2 give startIndex 1,
            // ceilIndex 2 and ceil (3 + 4) / 2 = 3.5. Dividing by two always terminates, so the
            // unscaled divide cannot throw.
            val additionalPrice = (pricePoints[ceilIndex] + pricePoints[ceilIndex + 1]).divide(TWO)
            logInternal(
                "next: returning adCallID=${outAdCall.id}, price=${innerPrice.toLogString()}, " +
                        "ceil=${additionalPrice.toLogString()} (ceilIndex=$ceilIndex)"
            )
            return (
                    outAdCall.copy(
                        outputExt = AdCallOutputExt.AdMob(additionalPrice)
                    ) to innerPrice)
        }
        logInternal("next: no AdMob input ext, returning adCallID=${outAdCall.id}, price=${innerPrice.toLogString()}")
        return (outAdCall to innerPrice)
    }
}
