package com.elvelin.felis.core.config.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Both properties are required and non-null; no defaults exist, so a JSON object lacking either
 * key fails to parse.
 */
@JsonClass(generateAdapter = true)
data class DisplayObstructionData(
    @param:Json(name = "r") val rectangle: String,
    @param:Json(name = "t") val transparent: Boolean
)
