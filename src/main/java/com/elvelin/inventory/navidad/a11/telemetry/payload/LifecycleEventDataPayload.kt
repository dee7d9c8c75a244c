/*
 * Declares a telemetry record of fourteen optional fields, each nullable and defaulting to null.
 * Moshi generates its adapter, and each @Json annotation maps a property to a short wire key.
 */
package com.elvelin.inventory.navidad.a11.telemetry.payload

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Because every parameter has a default, JSON missing any of these keys still decodes, leaving
 * that field null.
 */
@JsonClass(generateAdapter = true)
data class LifecycleEventDataPayload(
    @Json(name = "aSI") val adSelectionId: Long? = null,
    @Json(name = "aSeI") val adSelectorId: String? = null,
    @Json(name = "cI") val cacherId: String? = null,
    @Json(name = "fP") val floorPrice: Double? = null,
    @Json(name = "aI") val auctionId: String? = null,
    @Json(name = "wB") val winningBidder: String? = null,
    @Json(name = "eM") val errorMessage: String? = null,
    @Json(name = "dS") val displayStrategy: String? = null,
    @Json(name = "flR") val filterReason: String? = null,
    @Json(name = "fnR") val finishReason: String? = null,
    @Json(name = "sC") val stopCondition: String? = null,
    @Json(name = "aII") val adapterInstanceId: Long? = null,
    @Json(name = "c") val context: String? = null,
    @Json(name = "eFP") val externalFloorPrice: Double? = null,
)
