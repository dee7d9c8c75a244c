/*
 * Holds cacher tuning settings read by Moshi from JSON with abbreviated keys. Keys missing from
 * the JSON take the defaults declared here, and nullable settings without a default stay null.
 */
package com.elvelin.inventory.navidad.core.yieldoptimizer.config

import com.elvelin.inventory.navidad.core.yieldoptimizer.cacher.NoFillConfig
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import java.math.BigDecimal

@JsonClass(generateAdapter = true)
data class CacherConfig(
    @Json(name = "mCAC") val maxConcurrentAdCalls: Int = 1,
    @Json(name = "tGS") val timeoutGraceSeconds: Int = DEFAULT_TIMEOUT_GRACE_SECONDS,
    @Json(name = "tGSg") val timeoutGraceSigma: Double? = null,
    @Json(name = "tGEF") val timeoutGraceEmaFactor: Double? = null,
    @Json(name = "tGEA") val timeoutGraceEmaAlpha: Double? = null,
    @Json(name = "aCC") val adCacheCapacity: Int = 1,
    @Json(name = "cTS") val callbackTimeoutSeconds: Int? = null,
    // NoFillConfig
    @Json(name = "sANFE") val sleepAfterNoFillsEpsilon: Int = 3,
    @Json(name = "e") val epsilon: BigDecimal = NoFillConfig.DEFAULT_EPSILON,

    @Json(name = "sANFG") val sleepAfterNoFillsGeneric: Int = 10,
    @Json(name = "mSFPT") val minSettingFloorPriceThreshold: BigDecimal? = null,

    @Json(name = "uPDO") val updateOn: String? = null,
    @Json(name = "eUC") val ecpmUpdateCap: BigDecimal? = null,
) {
    companion object {
        /**
         * Used as the default for timeoutGraceSeconds when the tGS key is absent.
         */
        const val DEFAULT_TIMEOUT_GRACE_SECONDS = 5
    }
}
