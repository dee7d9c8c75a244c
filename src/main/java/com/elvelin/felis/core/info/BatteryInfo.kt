/*
 * Battery snapshot of a whole-number level and a charging flag, with Moshi JSON field names.
 */
package com.elvelin.felis.core.info

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
public data class BatteryInfo(
    @Json(name = "level")
    public val level: Int,
    @Json(name = "charging")
    public val charging: Boolean,
)
