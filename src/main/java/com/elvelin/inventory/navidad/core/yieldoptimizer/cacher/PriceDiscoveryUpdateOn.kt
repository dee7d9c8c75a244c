package com.elvelin.inventory.navidad.core.yieldoptimizer.cacher

/**
 * Which events feed price-floor discovery.
 *
 * [LOAD] uses only the load result, [AD_REVENUE_CALLBACK] uses only the ad-revenue callback,
 * and [BOTH] uses both. Unknown backend values fall back to [BOTH].
 */
enum class PriceDiscoveryUpdateOn(val backendValue: String) {
    LOAD("LOAD"),
    AD_REVENUE_CALLBACK("AD_REVENUE_CALLBACK"),
    BOTH("BOTH");

    /**
     * BOTH counts as a load update too, so only AD_REVENUE_CALLBACK turns load updates off.
     */
    val updatesOnLoad: Boolean get() = this != AD_REVENUE_CALLBACK
    val updatesOnAdRevenue: Boolean get() = this != LOAD

    companion object {
        /**
         * Null, an empty string and unknown strings all map to BOTH rather than failing.
         */
        fun fromBackendValue(value: String?): PriceDiscoveryUpdateOn =
            entries.firstOrNull { it.backendValue == value } ?: BOTH
    }
}
