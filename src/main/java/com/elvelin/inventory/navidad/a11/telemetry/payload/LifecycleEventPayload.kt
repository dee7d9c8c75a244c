/*
 * Describes one lifecycle telemetry event as a JSON object with short @Json keys, for which Moshi
 * generates an adapter. Seven properties have no default and must be present when decoding; the
 * rest become null when their key is missing.
 */
package com.elvelin.inventory.navidad.a11.telemetry.payload

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Key "aI" here holds adInfo, while the nested data object uses its own "aI" for auctionId; the
 * two sit at different levels and do not collide.
 */
@JsonClass(generateAdapter = true)
data class LifecycleEventPayload(
    @Json(name = "eI")
    val eventId: String,
    @Json(name = "sN")
    val sequenceNumber: Long,
    @Json(name = "dM")
    val durationMillis: Long? = null,
    @Json(name = "aU")
    val adUnit: String? = null,
    @Json(name = "nI")
    val sdkAdapter: String? = null,
    @Json(name = "aAI")
    val adAdapterId: String? = null,
    @Json(name = "fR")
    val failReason: String? = null,
    @Json(name = "aI")
    val adInfo: LifecycleAdInfoPayload? = null,
    @Json(name = "d")
    val data: LifecycleEventDataPayload? = null,
    @Json(name = "aK")
    val appKey: String,
    @Json(name = "sV")
    val sdkVersion: String,
    @Json(name = "aId")
    val appId: String,
    @Json(name = "aV")
    val appVersion: String,
    @Json(name = "uI")
    val userId: String,
    @Json(name = "v")
    val variant: String? = null,
    @Json(name = "cCF")
    val countryCode: String? = null,
    @Json(name = "pPI")
    val publisherProvidedId: String? = null,
)
