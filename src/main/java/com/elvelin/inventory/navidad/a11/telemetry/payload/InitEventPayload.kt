package com.elvelin.inventory.navidad.a11.telemetry.payload

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Telemetry payload of the `api-sdk-init` event, carrying SDK, app, user and device info.
 *
 * @param eventId Event name, "api-sdk-init" by default.
 * @param sequenceNumber Ordering marker of the event.
 * @param appKey Application key.
 * @param sdkVersion SDK version.
 * @param appId Application id.
 * @param appVersion Application version.
 * @param userId User id.
 * @param countryCode Country code; may be null.
 * @param publisherProvidedId Publisher provided id; may be null.
 */
@JsonClass(generateAdapter = true)
data class InitEventPayload(
    @Json(name = "eI") val eventId: String = "api-sdk-init",
    @Json(name = "sN") val sequenceNumber: Long,
    @Json(name = "aK") val appKey: String,
    @Json(name = "sV") val sdkVersion: String,
    @Json(name = "aId") val appId: String,
    @Json(name = "aV") val appVersion: String,
    @Json(name = "uI") val userId: String,
    @Json(name = "cCF") val countryCode: String? = null,
    @Json(name = "pPI") val publisherProvidedId: String? = null,
    @Json(name = "sSPS") val privacySettings: String? = null,
    @Json(name = "dMa") val deviceMake: String? = null,
    @Json(name = "dM") val deviceModel: String? = null,
    @Json(name = "dO") val deviceOs: String? = "android",
    @Json(name = "dOV") val deviceOsVersion: String? = null,
    @Json(name = "dW") val deviceWidth: Int? = null,
    @Json(name = "dH") val deviceHeight: Int? = null,
    @Json(name = "dL") val deviceLanguage: String? = null,
    @Json(name = "dIFA") val advertisingId: String? = null,
)
