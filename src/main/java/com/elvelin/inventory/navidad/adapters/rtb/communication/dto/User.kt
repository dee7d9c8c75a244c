package com.elvelin.inventory.navidad.adapters.rtb.communication.dto

import com.squareup.moshi.Json

/**
 * The OpenRTB user object as the server echoes it in the debug resolved request. Nothing reads
 * its fields.
 */
data class User(
    @Json(name = "yob") val yearOfBirth: Int? = null,
    @Json(name = "gender") val gender: String? = null,
    @Json(name = "ext") val ext: Map<String, Any>? = null,
)
