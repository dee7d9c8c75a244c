/*
 * Lists the price discovery strategies by their JSON names and ties each to a state family: FIXED
 * to NONE, DYNAMIC_SEARCH_POINTS to DYNAMIC and the other four to HYBRID, so several strategies
 * share one family.
 */
package com.elvelin.inventory.navidad.core.yieldoptimizer.config

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = false)
enum class PriceDiscoveryStrategy(internal val stateFamily: PriceDiscoveryStateFamily) {
    @Json(name = "FIXED") FIXED(PriceDiscoveryStateFamily.NONE),
    @Json(name = "DYNAMIC_SEARCH_POINTS") DYNAMIC_SEARCH_POINTS(PriceDiscoveryStateFamily.DYNAMIC),
    @Json(name = "DYNAMIC_HYBRID") DYNAMIC_HYBRID(PriceDiscoveryStateFamily.HYBRID),
    @Json(name = "FIXED_HYBRID") FIXED_HYBRID(PriceDiscoveryStateFamily.HYBRID),
    @Json(name = "UNIVERSAL_HYBRID") UNIVERSAL_HYBRID(PriceDiscoveryStateFamily.HYBRID),
    @Json(name = "ADMOB_PRO") ADMOB_PRO(PriceDiscoveryStateFamily.HYBRID)
}
