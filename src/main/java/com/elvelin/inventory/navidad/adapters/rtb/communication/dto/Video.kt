package com.elvelin.inventory.navidad.adapters.rtb.communication.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * The Video object describes a video-type impression.
 *
 * @property mimes Content MIME types supported.
 * @property protocols Supported video protocols.
 * @property width Width of the video player in device independent pixels (DIPS).
 * @property height Height of the video player in device independent pixels (DIPS).
 * @property api List of supported API frameworks for this impression.
 * @property positionOnScreen Ad position on screen expressed as an integer.
 * @property skip Whether the player allows the video to be skipped (1), absent when it does not.
 * @property maxduration Maximum video ad duration in seconds; not sent unless set.
 * @property skipafter Seconds a video must play before skipping is enabled; not sent unless set.
 */
@JsonClass(generateAdapter = true)
data class Video(
    val mimes: List<String>?,
    val protocols: List<Int>?,
    @Json(name = "w")
    val width: Int?,
    @Json(name = "h")
    val height: Int?,
    val api: List<Int>?,
    @Json(name = "pos")
    val positionOnScreen: Int?,
    val skip: Int?,
    val maxduration: Int? = null,
    val skipafter: Int? = null,
)
