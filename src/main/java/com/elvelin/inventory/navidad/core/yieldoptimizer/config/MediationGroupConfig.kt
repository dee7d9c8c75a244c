/*
 * Holds a mediation group's id and optional price point, read from JSON keys id and pP.
 */
package com.elvelin.inventory.navidad.core.yieldoptimizer.config

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import java.math.BigDecimal

@JsonClass(generateAdapter = true)
data class MediationGroupConfig(
        @Json(name = "id")
        val id: String = "",
        @Json(name = "pP")
        val pricePoint: BigDecimal? = null
)
