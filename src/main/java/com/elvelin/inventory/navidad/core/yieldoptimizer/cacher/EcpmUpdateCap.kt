package com.elvelin.inventory.navidad.core.yieldoptimizer.cacher

import com.elvelin.inventory.navidad.core.pricediscovery.toLogString
import com.elvelin.inventory.navidad.core.yieldoptimizer.YoLog
import java.math.BigDecimal

/**
 * Normalization and enforcement of `ecpmUpdateCap`, an upper bound on discovered prices.
 * With no cap configured this is a no-op.
 *
 * A configured cap below [MIN] is treated as a configuration error and coerced up to [MIN],
 * with a loud log.
 */
internal object EcpmUpdateCap {
    private const val LOG_COMPONENT = "EcpmUpdateCap"

    /** Minimum allowed `ecpmUpdateCap`. A configured cap below this is coerced up to it. */
    val MIN = BigDecimal("1000")

    /**
     * Normalizes a configured cap: null → no cap (pass-through); a value below
     * [MIN] is a configuration error and is coerced UP to [MIN]. Loud log so it's never silent.
     */
    fun resolve(configured: BigDecimal?): BigDecimal? {
        if (configured == null) return null
        // BigDecimal comparison ignores scale, so "1000.00" counts as equal to MIN and is kept as
        // it is.
        return if (configured < MIN) {
            YoLog.e(
                LOG_COMPONENT,
                "ecpmUpdateCap ${configured.toLogString()} is below the minimum " +
                    "${MIN.toLogString()}, using the minimum"
            )
            // The cap is raised, never rejected: e.g. a configured 500 becomes 1000.
            MIN
        } else configured
    }

    /**
     * Returns [price] capped at [cap]; a strict no-op when [cap] is null or `price <= cap`.
     */
    fun cap(price: BigDecimal, cap: BigDecimal?, adCallId: String, what: String): BigDecimal {
        if (cap == null) return price
        // A price equal to the cap passes through unchanged; e.g. a cap of 1000 turns a price of
        // 1200 into 1000 and leaves 900 as it is.
        if (price > cap) {
            YoLog.e(LOG_COMPONENT, "$adCallId: $what ${price.toLogString()} above ecpmUpdateCap ${cap.toLogString()}, capping it")
            return cap
        }
        return price
    }

    /** Null-safe [cap] for a possibly-absent price (null preserved). */
    fun capOrNull(price: BigDecimal?, cap: BigDecimal?, adCallId: String, what: String): BigDecimal? =
        price?.let { cap(it, cap, adCallId, what) }
}
