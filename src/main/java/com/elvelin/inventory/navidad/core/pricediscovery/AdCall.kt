package com.elvelin.inventory.navidad.core.pricediscovery

import kotlin.time.Duration
import kotlin.time.DurationUnit
import kotlin.time.toDuration

/**
 * The data type representing an ad call to make.
 *
 * @property id The identifier of the ad call.
 * @property callType The type of ad call.
 * @property loadTimeout The amount of time allowed for loading the ad call.
 * @property maxAge How long any responses on this ad call are valid for.
 * @property inputExt The optional input extension.
 * @property outputExt The optional output extension.
 */
data class AdCall(
    val id: String,
    val callType: AdCallType,
    val loadTimeout: Duration = DEFAULT_AD_CALL_TIMEOUT,
    val maxAge: Duration = DEFAULT_MAX_AGE,
    val inputExt: AdCallInputExt? = null,
    val outputExt: AdCallOutputExt? = null,
) {
    /**
     * Defaults are 180 seconds to load a call and one hour (3600 seconds) before its responses
     * stop being valid. Both apply whenever a caller leaves these parameters out.
     */
    companion object {
        // Default recommended timeout.
        val DEFAULT_AD_CALL_TIMEOUT = 180.toDuration(DurationUnit.SECONDS)

        // Default maximum length an ad call can be around.
        val DEFAULT_MAX_AGE = 3600.toDuration(DurationUnit.SECONDS)
    }
}
