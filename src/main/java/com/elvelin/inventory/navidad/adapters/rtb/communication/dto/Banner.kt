package com.elvelin.inventory.navidad.adapters.rtb.communication.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * The Banner object describes a banner-type impression.
 *
 * @property format An array of banner sizes permitted by the publisher.
 * @property width The exact width in device independent pixels (DIPS) of this placement.
 * @property height The exact height in device independent pixels (DIPS) of this placement.
 * @property api List of supported API frameworks for this impression.
 * @property positionOnScreen Ad position on screen expressed as an integer.
 * @property blockedCreativeAttributes Blocked creative attributes.
 */
@JsonClass(generateAdapter = true)
data class Banner(
    val format: List<BannerFormat>?,
    @Json(name = "w")
    val width: Int,
    @Json(name = "h")
    val height: Int,
    val api: List<Int>?,
    @Json(name = "pos")
    val positionOnScreen: Int,
    @Json(name = "battr")
    val blockedCreativeAttributes: List<Int>? = null,
) {
    /**
     * @param enableBlockedCreativesList whether the default list of blocked creative attributes
     * should be included
     */
    constructor(
        format: List<BannerFormat>?,
        width: Int,
        height: Int,
        api: List<Int>?,
        positionOnScreen: Int,
        enableBlockedCreativesList: Boolean,
    ) : this(
        format,
        width,
        height,
        api,
        positionOnScreen,
        blockedCreativeAttributes =
        if (enableBlockedCreativesList) {
            // These five attribute codes are sent as battr only when the flag is set; their
            // meaning is not spelled out here.
            listOf(
                1,
                2,
                6,
                7,
                15,
            )
        } else {
            // Null leaves battr empty, the same as the primary constructor's default.
            null
        },
    )
}
