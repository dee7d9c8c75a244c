/*
 * Declares the JSON shape of a legacy analytics event for Moshi: gid and eid are required strings,
 * and the ten other fields may be absent from the input, falling back to null or, for oDE, false.
 */
package com.elvelin.felis.core.analytics

import com.elvelin.felis.core.networking.util.ForceToBoolean
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class LegacyAnalyticsEventJson(
    @Json(name = "gid") val gid: String,
    @Json(name = "eid") val eid: String,
    @Json(name = "rts") val rts: Long? = null,
    @Json(name = "res") val res: Long? = null,
    @Json(name = "usid") val usid: Long? = null,
    @Json(name = "data") val data: String? = null,
    @Json(name = "p1") val p1: String? = null,
    @Json(name = "p2") val p2: String? = null,
    @Json(name = "p3") val p3: Long? = null,
    @Json(name = "p4") val p4: Long? = null,
    @Json(name = "p5") val p5: String? = null,
    @ForceToBoolean @Json(name = "oDE") val ode: Boolean = false
)
