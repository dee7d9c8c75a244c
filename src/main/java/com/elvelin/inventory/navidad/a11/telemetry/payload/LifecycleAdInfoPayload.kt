/*
 * Optional ad details for lifecycle telemetry, serialised under short JSON keys; every field
 * defaults to null when absent.
 */
package com.elvelin.inventory.navidad.a11.telemetry.payload

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class LifecycleAdInfoPayload(
    @Json(name = "vM") val valuationMethod: String? = null,

    @Json(name = "v") val value: Double? = null,

    @Json(name = "c") val currency: String? = null,

    @Json(name = "aNN") val adNetworkName: String? = null,
)
