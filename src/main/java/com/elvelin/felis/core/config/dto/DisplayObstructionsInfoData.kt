/*
 * Holds obstruction settings with an override flag, an orientation string and a list of
 * obstructions, all three required in JSON.
 */
package com.elvelin.felis.core.config.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class DisplayObstructionsInfoData(
    @param:Json(name = "oA") val overrideApi: Boolean,
    @param:Json(name = "os") val obstructions: List<DisplayObstructionData>,
    @param:Json(name = "o") val orientation: String
)
