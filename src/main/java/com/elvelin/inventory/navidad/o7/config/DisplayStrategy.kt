package com.elvelin.inventory.navidad.o7.config

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import kotlin.time.Duration
import kotlin.time.Duration.Companion.seconds

/**
 * Strategy for displaying an ad, read from the JSON configuration.
 * @param id the identifier of the strategy
 * @param retryLoadInterval the interval between load retries
 * @param loadCounterLimit the limit of the load counter
 * @param adapterShowTime the show time of an adapter; not serialized
 * @param priorityNetworks the list of network identifiers
 */
@JsonClass(generateAdapter = true)
data class DisplayStrategy(
    @Json(name = "i") val id: String = "",
    @Json(name = "bRLIS") var retryLoadInterval: Duration? = 5.seconds,
    @Json(name = "bLCL") val loadCounterLimit: Int? = 3,
    @Transient var adapterShowTime: Duration? = 3.seconds,
    @Json(name = "p") val priorityNetworks: List<String> = emptyList()
)
