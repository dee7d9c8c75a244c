/*
 * Holds process-wide RTB settings as mutable properties of one object and keeps at most one latest
 * winning request id per ad type. The three methods share that one map: caching replaces an id,
 * deleting clears it, reading looks it up, and each call logs the id involved.
 */
package com.elvelin.inventory.navidad.core.common

import com.elvelin.inventory.api.core.AdTypes
import com.elvelin.inventory.navidad.adapters.rtb.communication.RtbRequestMerger
import com.elvelin.inventory.navidad.logging.logger

object RtbRuntimeConfig {
    var overrideBidExpiry = -1L
    var rtbRequestMerger = RtbRequestMerger()
    var rtbO7mraidPreloadInBackground = false
    var rtbO7DspCreativeClearText = false
    var rtbDebugMode = false
    var rtbTestMode = false
    var rtbCreativeStorage: Map<AdTypes, String>? = null

    // The latest winning requestId is cached per ad type only
    private val rtbLatestWinningContext = mutableMapOf<AdTypes, String>()

    @JvmStatic
    fun cacheRequestId(type: AdTypes, requestId: String): String? {
        // Returns the id this call replaced, or null when the type had none; caching B over A
        // returns A.
        val existingValue = rtbLatestWinningContext.put(type, requestId)
        logger().debug("GoogleBidding caching requestId: $requestId for $type")
        return existingValue
    }

    @JvmStatic
    fun deleteRequestId(type: AdTypes): String? {
        // Null when no id was cached, and the log line then prints null.
        val existingValue = rtbLatestWinningContext.remove(type)
        logger().debug("GoogleBidding removing requestId: $existingValue for $type")
        return existingValue
    }

    @JvmStatic
    fun getLatestRequestId(type: AdTypes): String? {
        val latestRequestId = rtbLatestWinningContext[type]
        logger().debug("GoogleBidding retrieving requestId: $latestRequestId for $type")
        return latestRequestId
    }
}
