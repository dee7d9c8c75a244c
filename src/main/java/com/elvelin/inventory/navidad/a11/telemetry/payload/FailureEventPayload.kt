package com.elvelin.inventory.navidad.a11.telemetry.payload

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Model for int-sdk-failure event.
 */
@JsonClass(generateAdapter = true)
data class FailureEventPayload(
  @Json(name = "eI") val eventId: String = "int-sdk-failure",
  @Json(name = "sN") val sequenceNumber: Long,
  @Json(name = "aK") val appKey: String,
  @Json(name = "sV") val sdkVersion: String,
  @Json(name = "aId") val appId: String,
  @Json(name = "aV") val appVersion: String,
  @Json(name = "uI") val userId: String,
  @Json(name = "cCF") val countryCode: String? = null,
  @Json(name = "pPI") val publisherProvidedId: String? = null,
  @Json(name = "fR") val failReason: FailReason = FailReason.BAD_REQUEST,
  @Json(name = "d") val data: Map<String, String?>? = null,
)
