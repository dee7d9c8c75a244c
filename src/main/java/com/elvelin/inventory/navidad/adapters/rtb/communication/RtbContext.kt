/*
 * Holds the mutable per-auction state of one RTB ad: internal IDs, targeting, the winning bid's
 * fields, the creative and tracking data. Callers fill the fields as the auction proceeds, and
 * winningBidAdParameters, isWinningRenderer and bidExpired read them back. These reads only mean
 * something once the matching fields have been set.
 */
package com.elvelin.inventory.navidad.adapters.rtb.communication

import com.elvelin.inventory.api.adapter.errors.AdRequestError
import com.elvelin.inventory.navidad.adapters.rtb.communication.dto.RtbResponseBody
import com.elvelin.inventory.navidad.adapters.rtb.payloads.RtbBidderPayload
import com.elvelin.inventory.navidad.core.common.mapOfNotNull

class RtbContext {
    companion object {
        const val EVENT_DATA_AD_PROVIDER = "adProvider"
        const val EVENT_DATA_AUCTION_ID = "auctionId"
        const val EVENT_DATA_REVENUE_PARTNER = "revenuePartner"
        const val EVENT_DATA_WINNING_BID = "winningBid"
    }

    // Internal IDs
    var requestId: String? = null
    var rtbAdAdapterId: String? = null
    var selectorId: String? = null
    var cacheId: String? = null
    var rendererId: String? = null

    var campaignId: String? = null

    var publisherName: String? = null

    var userAgent: String? = null

    var customTargeting: MutableMap<String, List<String>> = mutableMapOf()

    /**
     * Wraps each value in a one-item list and replaces any list already stored under that key;
     * every value must be a non-null String or the cast throws.
     */
    fun addCustomTargeting(targeting: Map<String, Any?>?) {
        if (targeting == null) return
        for ((key, value) in targeting) {
            customTargeting[key] = listOf(value as String)
        }
    }

    /**
     * Lists passed here replace, rather than extend, the existing lists under the same keys.
     */
    fun addCustomTargetingList(targeting: Map<String, List<String>>?) {
        if (targeting == null) return
        customTargeting.putAll(targeting)
    }

    // Ad Parameters
    var eventData: Map<String, String> = emptyMap()

    var eventTrackingUrls: List<String>? = null

    var dataValidTimestampMillis: Long = 0

    val thirdPartyAdResponse: MutableMap<String, Any> = mutableMapOf()
    var isOmRequired = false
    var creative: String? = null

    /**
     * Returns false when no bidder is set or the bidder has no renderer IDs.
     */
    fun isWinningRenderer(adapterId: String): Boolean =
        bidder?.rendererIds?.contains(adapterId) ?: false

    var revenuePartner: String? = null
    var seatBid: RtbResponseBody.SeatBid? = null
    var auctionData: String? = null
    var error: AdRequestError? = null

    var bidId: String? = null
    var bidder: RtbBidderPayload? = null
    var creativeId: String? = null
    var price: Double = 0.0
    var ecPrice: Double? = null
    var currency: String? = null
    var impressionLinks: List<String>? = null

    var bidExpiryMillis: Long = 0

    fun winningBidAdParameters(): Map<String, String> {
        return mapOfNotNull(
            "creativeId" to creativeId,
            "campaignId" to campaignId,
            "revenuePartner" to revenuePartner
        )
    }

    /**
     * Zero means no expiry was set, so the bid never counts as expired; with an expiry of 1000 and
     * a clock of 2000 it is expired, and it is also expired at exactly 1000.
     */
    fun bidExpired(): Boolean = bidExpiryMillis > 0 &&
        bidExpiryMillis <= System.currentTimeMillis()

    fun setThirdPartyAdResponse(key: String, value: Any) {
        thirdPartyAdResponse[key] = value
    }

    var appVersionName: String? = null
}
