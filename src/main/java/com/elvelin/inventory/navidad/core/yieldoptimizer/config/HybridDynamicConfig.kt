/*
 * Holds eleven optional settings, each nullable and defaulting to null. Moshi reads and writes
 * them under the short JSON keys named in @Json.
 */
package com.elvelin.inventory.navidad.core.yieldoptimizer.config

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import java.math.BigDecimal

/**
 * With generateAdapter set, Moshi uses an adapter class built for this type at build time instead
 * of reflecting over its properties.
 */
@JsonClass(generateAdapter = true)
public data class HybridDynamicConfig(
  @Json(name = "p")
  public val price: BigDecimal? = null,
  @Json(name = "eA")
  public val emaAlpha: Double? = null,
  @Json(name = "a")
  public val adjustment: Double? = null,
  @Json(name = "eF")
  public val explorationFloors: Int? = null,
  @Json(name = "sFP")
  public val safeFloorPercent: Double? = null,
  @Json(name = "fTS")
  public val fillsToSwitch: Int? = null,
  @Json(name = "tFRs")
  public val targetFillRates: List<Double>? = null,
  @Json(name = "lR")
  public val learningRate: Double? = null,
  @Json(name = "pS")
  public val priorStrength: Double? = null,
  @Json(name = "oZT")
  public val outlierZThreshold: Double? = null,
  @Json(name = "cMB")
  public val coldModeBehavior: String? = null
)
