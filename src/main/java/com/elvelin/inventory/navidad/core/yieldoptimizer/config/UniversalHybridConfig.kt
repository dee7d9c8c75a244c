/*
 * Holds the tuning values of the universal hybrid strategy under short JSON keys. Every property
 * is nullable and defaults to null, so a key left out of the payload reads as null.
 * toHybridDynamicConfig hands the shared subset on to a HybridDynamicConfig.
 */
package com.elvelin.inventory.navidad.core.yieldoptimizer.config

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import java.math.BigDecimal

@JsonClass(generateAdapter = true)
data class UniversalHybridConfig(
    @Json(name = "p") val price: BigDecimal? = null,
    @Json(name = "eA") val emaAlpha: Double? = null,
    @Json(name = "a") val adjustment: Double? = null,
    @Json(name = "eF") val explorationFloors: Int? = null,
    @Json(name = "sFP") val safeFloorPercent: Double? = null,
    @Json(name = "fTS") val fillsToSwitch: Int? = null,
    @Json(name = "tFRs") val targetFillRates: List<Double>? = null,
    @Json(name = "lR") val learningRate: Double? = null,
    @Json(name = "pS") val priorStrength: Double? = null,
    @Json(name = "oZT") val outlierZThreshold: Double? = null,
    @Json(name = "cMB") val coldModeBehavior: String? = null,
    @Json(name = "sP") val snapPercent: Double? = null,
    @Json(name = "sPW") val snapPercentWide: Double? = null,
    @Json(name = "fSDONF") val fixedSearchDepthOnNoFill: Int? = null
) {
    /**
     * Copies eleven of the fourteen properties by name; snapPercent, snapPercentWide and
     * fixedSearchDepthOnNoFill are not carried over, and null values pass through unchanged.
     */
    fun toHybridDynamicConfig(): HybridDynamicConfig {
        return HybridDynamicConfig(
            price = price,
            emaAlpha = emaAlpha,
            adjustment = adjustment,
            explorationFloors = explorationFloors,
            safeFloorPercent = safeFloorPercent,
            fillsToSwitch = fillsToSwitch,
            targetFillRates = targetFillRates,
            learningRate = learningRate,
            priorStrength = priorStrength,
            outlierZThreshold = outlierZThreshold,
            coldModeBehavior = coldModeBehavior
        )
    }
}
