/*
 * Holds telemetry settings under short JSON keys; a missing key takes the constructor default, so
 * an absent "tEIs" yields an empty list.
 */
package com.elvelin.inventory.navidad.o7.config

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
public data class TelemetryConfig(
    @Json(name = "e") val endpoint: String? = null,
    @Json(name = "eDFE") val eventDataFieldEnabled: Boolean? = false,
    @Json(name = "tEIs") val telemetryEventIds: List<String> = emptyList(),
    @Json(name = "pK") val publicKey: String? = null,
    @Json(name = "pKI") val publicKeyId: String? = null,
)
