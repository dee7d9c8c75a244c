/*
 * Holds an optional price plus hybrid tuning settings read from JSON under short keys, and
 * converts them into a HybridDynamicConfig.
 */
package com.elvelin.inventory.navidad.core.yieldoptimizer.config

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import java.math.BigDecimal

/**
 * Moshi generates the adapter for this class; since every property defaults to null, any key may
 * be missing from the JSON, and an absent key and an explicit null both yield null.
 */
@JsonClass(generateAdapter = true)
data class FixedHybridConfig(
    @field:Json(name = "p") val price: BigDecimal? = null,
    // Hybrid dynamic fields
    @field:Json(name = "eA") val emaAlpha: Double? = null,
    @field:Json(name = "a") val adjustment: Double? = null,
    @field:Json(name = "eF") val explorationFloors: Int? = null,
    @field:Json(name = "sFP") val safeFloorPercent: Double? = null,
    @field:Json(name = "fTS") val fillsToSwitch: Int? = null,
    @field:Json(name = "tFRs") val targetFillRates: List<Double>? = null,
    @field:Json(name = "lR") val learningRate: Double? = null,
    @field:Json(name = "pS") val priorStrength: Double? = null,
    @field:Json(name = "oZT") val outlierZThreshold: Double? = null,
    @field:Json(name = "cMB") val coldModeBehavior: String? = null,
    @field:Json(name = "sP") val snapPercent: Double? = null
) {
    /**
     * Converts the external configuration to a HybridDynamicConfig.
     */
    fun toHybridDynamicConfig(): HybridDynamicConfig {
        // Values are copied as they are, so nulls pass through unchanged and no defaults or
        // validation are applied at this step.
        return HybridDynamicConfig(
            price = this.price,
            emaAlpha = this.emaAlpha,
            adjustment = this.adjustment,
            explorationFloors = this.explorationFloors,
            safeFloorPercent = this.safeFloorPercent,
            fillsToSwitch = this.fillsToSwitch,
            targetFillRates = this.targetFillRates,
            learningRate = this.learningRate,
            priorStrength = this.priorStrength,
            outlierZThreshold = this.outlierZThreshold,
            coldModeBehavior = this.coldModeBehavior
        )
    }
}
