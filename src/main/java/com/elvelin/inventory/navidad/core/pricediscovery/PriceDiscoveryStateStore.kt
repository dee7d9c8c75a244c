/*
 * Key-value storage contract for strings and BigDecimals plus removal. The companion builds
 * per-ad-unit keys by placing the unit id between a shared prefix and a suffix naming the value,
 * so each unit's values are kept apart. Example: hybridMuKey("u1") yields
 * "com.a11.yieldOptimizer.u1.hybrid.mu".
 */
package com.elvelin.inventory.navidad.core.pricediscovery

import java.math.BigDecimal

/**
 * Storage-agnostic key-value state store for pricing algorithm state
 * (hybrid model, dynamic last-known price).
 */
public interface PriceDiscoveryStateStore {
    public fun putString(key: String, value: String)
    public fun getString(key: String): String?
    public fun putBigDecimal(key: String, value: BigDecimal)
    public fun getBigDecimal(key: String): BigDecimal?
    public fun remove(key: String)

    public companion object {
        public const val PREFS_NAME: String = "a11_price_discovery_state"

        // The dynamic key differs from the hybrid keys only in its suffix, so both strategies can
        // share one store for the same unit.
        public fun dynamicLastKnownPriceKey(adUnitId: String): String =
            "com.a11.yieldOptimizer.$adUnitId.dynamic.lastKnownPrice"

        public fun hybridModeKey(adUnitId: String): String =
            "com.a11.yieldOptimizer.$adUnitId.hybrid.mode"

        public fun hybridEmaPriceKey(adUnitId: String): String =
            "com.a11.yieldOptimizer.$adUnitId.hybrid.emaPrice"

        public fun hybridHighestFloorKey(adUnitId: String): String =
            "com.a11.yieldOptimizer.$adUnitId.hybrid.highestFloor"

        public fun hybridMuKey(adUnitId: String): String =
            "com.a11.yieldOptimizer.$adUnitId.hybrid.mu"

        public fun hybridLogSigmaKey(adUnitId: String): String =
            "com.a11.yieldOptimizer.$adUnitId.hybrid.logSigma"

        public fun hybridNObsKey(adUnitId: String): String =
            "com.a11.yieldOptimizer.$adUnitId.hybrid.nObs"

        public fun showIntervalEmaKey(adUnitId: String): String =
            "com.a11.yieldOptimizer.$adUnitId.cacher.showIntervalEma"
    }
}
