package com.elvelin.inventory.navidad.core.pricediscovery.hybrid

import com.elvelin.inventory.navidad.core.yieldoptimizer.YoLog
import java.math.BigDecimal

/**
 * NoFillHistory -- remembers the distinct prices that were tried but did not
 * result in a fill, so they can be recognised on later attempts.
 *
 * searchDepth is clamped to 0 when negative (the clamp is logged). At 0 the
 * history is disabled and [record] keeps nothing.
 */
class NoFillHistory(
    searchDepth: Int,
) {
    val searchDepth: Int = searchDepth.coerceAtLeast(0).also { clamped ->
        if (clamped != searchDepth) {
            // Logs the raw constructor argument, so the message shows the negative value that was
            // replaced.
            YoLog.e(LOG_COMPONENT, "fSDONF=$searchDepth is negative, clamped to $clamped")
        }
    }

    private val tried = mutableListOf<BigDecimal>()

    val isEnabled: Boolean
        get() = searchDepth > 0

    // Prices are compared by value, ignoring scale.
    fun contains(price: BigDecimal): Boolean = tried.any { it.compareTo(price) == 0 }

    /**
     * Duplicates by numeric value are dropped, so 1.0 and 1.00 are stored once; while disabled
     * every call is a no-op.
     */
    fun record(price: BigDecimal) {
        if (isEnabled && !contains(price)) {
            tried.add(price)
        }
    }

    /**
     * Returns a snapshot copy, so callers cannot alter the history and later records do not show
     * up in it.
     */
    val triedPrices: List<BigDecimal> get() = tried.toList()

    fun reset() {
        tried.clear()
    }

    private companion object {
        const val LOG_COMPONENT = "NoFillHistory"
    }
}
