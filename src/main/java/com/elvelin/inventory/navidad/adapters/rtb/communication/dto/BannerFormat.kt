/*
 * Holds one permitted banner size, serialized with short JSON keys w and h.
 */
package com.elvelin.inventory.navidad.adapters.rtb.communication.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class BannerFormat(
    @Json(name = "w")
    val width: Int,
    @Json(name = "h")
    val height: Int
)
