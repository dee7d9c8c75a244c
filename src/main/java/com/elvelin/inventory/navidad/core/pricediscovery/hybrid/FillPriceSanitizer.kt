package com.elvelin.inventory.navidad.core.pricediscovery.hybrid

import com.elvelin.inventory.navidad.core.pricediscovery.AdCallResult
import com.elvelin.inventory.navidad.core.pricediscovery.toLogString
import com.elvelin.inventory.navidad.core.yieldoptimizer.YoLog
import java.math.BigDecimal

/**
 * Finite price substituted for a non-finite fill price.
 */
val SANITIZED_FILL_PRICE = BigDecimal.valueOf(1_000_000_000)

/**
 * Replaces a non-finite [AdCallResult.Fill.price] (Infinity/NaN — a malformed winner
 * price) with [SANITIZED_FILL_PRICE], logged under [logTag]. Any other result passes
 * through untouched.
 */
fun sanitizeFillPrice(result: AdCallResult, logTag: String): AdCallResult {
    if (result !is AdCallResult.Fill) return result
    // A fill without a price passes through unchanged.
    val price = result.price ?: return result
    // A BigDecimal too large for a double converts to Infinity. That is the case this check
    // detects.
    val value = price.toDouble()
    if (!value.isInfinite() && !value.isNaN()) return result
    YoLog.e(logTag, "update: non-finite fill price ${price.toLogString()} substituted with ${SANITIZED_FILL_PRICE.toLogString()}")
    // The replacement result carries only the substituted price.
    return AdCallResult.Fill(SANITIZED_FILL_PRICE)
}
