/*
 * Holds the yield optimizer's top-level settings, read from JSON under short keys; every field has
 * a default, so any key may be absent.
 */
package com.elvelin.inventory.navidad.core.yieldoptimizer.config

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class YieldOptimizerConfig (
    @Json(name = "aACs")
    val adAdapterConfigs: List<AdCallConfig> = emptyList(),
    @Json(name = "cC")
    val cacherConfig: CacherConfig = CacherConfig(),
    @Json(name = "pDC")
    val priceDiscoveryConfig: PriceDiscoveryConfig = PriceDiscoveryConfig()
)
