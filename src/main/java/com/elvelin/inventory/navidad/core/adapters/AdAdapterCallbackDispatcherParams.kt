package com.elvelin.inventory.navidad.core.adapters

import com.elvelin.inventory.navidad.adapters.rtb.RtbAdAdapter

/**
 * Details about the ad that was shown, collected from an [AdAdapter] for use in callbacks.
 *
 * There is no need to populate all of the fields
 */
data class AdAdapterCallbackDispatcherParams(
    // The partner of the winning bid
    val revenuePartner: String? = null,
    // Price threshold (kvtT) of the adapter
    val kvtT: Double? = null,
    // The ID of the creative
    val creativeId: String? = null,
    // The ID of the campaign that won.
    val campaignId: String? = null,
    val score: Double? = null,
    val adjustedScoreFactor: Double? = null,
    // The revenue, represented as a string
    val revenue: String? = null,
    // The precision of the revenue, represented as a string
    val revenuePrecision: String? = null,
    // The creative type
    val creativeType: String? = null
) {
    /**
     * Only makeFrom builds these from an adapter, and it leaves kvtT, score, adjustedScoreFactor,
     * revenue and revenuePrecision null, so callbacks must handle them being absent.
     */
    companion object {
        /**
         * Collect the params needed from the adAdapter
         */
        fun makeFrom(adAdapter: AdAdapter): AdAdapterCallbackDispatcherParams {
            // Adapters that are not RtbAdAdapter, or have no winning context, yield null here, so
            // partner, creative and campaign IDs stay null while creativeType can still be read
            // from the request context.
            val winningAdParameters = (adAdapter as? RtbAdAdapter)?.winningContext?.winningBidAdParameters()
            // Any missing link in the seat bid chain, or an empty bid list, gives a null
            // creativeType rather than an error.
            return AdAdapterCallbackDispatcherParams(
                revenuePartner = winningAdParameters?.get("revenuePartner"),
                creativeId = winningAdParameters?.get("creativeId"),
                campaignId = winningAdParameters?.get("campaignId"),
                // The creative type is the prebid type of the first bid in the request's seat bid
                creativeType = adAdapter.requestContext
                    ?.rtbContext
                    ?.seatBid
                    ?.bid
                    ?.firstOrNull()
                    ?.ext
                    ?.prebid
                    ?.type
                    ?.name
            )
        }
    }
}
