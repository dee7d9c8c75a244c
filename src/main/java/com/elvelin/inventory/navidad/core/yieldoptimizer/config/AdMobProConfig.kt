/*
 * Holds a yield-optimizer configuration read from JSON with short keys, each field nullable and
 * defaulting to null so any key may be missing. toHybridDynamicConfig copies the first eleven
 * values into a HybridDynamicConfig. The snap, search-depth and mediation-group values are not
 * part of that copy.
 */
package com.elvelin.inventory.navidad.core.yieldoptimizer.config

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import java.math.BigDecimal

/**
 * With generateAdapter = true, Moshi uses AdMobProConfigJsonAdapter for this class instead of
 * reflection, so any change to a field here must be mirrored there.
 */
@JsonClass(generateAdapter = true)
data class AdMobProConfig(
    @Json(name = "p") val price: BigDecimal? = null,
    @Json(name = "eA") val emaAlpha: Double? = null,
    @Json(name = "a") val adjustment: Double? = null,
    @Json(name = "eF") val explorationFloors: Int? = null,
    @Json(name = "sFP") val safeFloorPercent: Double? = null,
    @Json(name = "fTS") val fillsToSwitch: Int? = null,
    
    // Dynamic keys
    @Json(name = "tFRs") val targetFillRates: List<Double>? = null,
    @Json(name = "lR") val learningRate: Double? = null,
    @Json(name = "pS") val priorStrength: Double? = null,
    @Json(name = "oZT") val outlierZThreshold: Double? = null,
    @Json(name = "cMB") val coldModeBehavior: String? = null,

    // Mediation / Snap settings
    @Json(name = "sP") val snapPercent: Double? = null,
    @Json(name = "sPW") val snapPercentWide: Double? = null,
    @Json(name = "fSDONF") val fixedSearchDepthOnNoFill: Int? = null,

    @Json(name = "mGs") val mediationGroups: List<MediationGroupConfig>? = null
) {
    /**
     * Arguments are passed by position, so reordering fields here or in HybridDynamicConfig's
     * constructor would silently swap same-typed values such as emaAlpha and adjustment.
     */
    fun toHybridDynamicConfig(): HybridDynamicConfig {
        return HybridDynamicConfig(
            price,
            emaAlpha,
            adjustment,
            explorationFloors,
            safeFloorPercent,
            fillsToSwitch,

            targetFillRates,
            learningRate,
            priorStrength,
            outlierZThreshold,
            coldModeBehavior
        )
    }
}
