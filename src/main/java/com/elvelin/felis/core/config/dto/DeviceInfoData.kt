/*
 * Holds device settings read from short JSON keys; only the obstruction info has a default, so
 * callers must still pass the other two, even as null.
 */
package com.elvelin.felis.core.config.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class DeviceInfoData(
    @param:Json(name = "dOI")
    val displayObstructionsInfo: DisplayObstructionsInfoData? = null,
    @param:Json(name = "dNs") val disableNotifications: String?,
    @param:Json(name = "sBEs") val batchBigQueryEvents: Boolean?
)
