package com.elvelin.inventory.navidad.core.selection

import com.elvelin.inventory.navidad.adapters.rtb.communication.RtbContext
import com.elvelin.inventory.navidad.core.adapters.AdAdapter
import com.elvelin.inventory.navidad.core.adapters.getAdapterPriceThreshold
import com.elvelin.inventory.navidad.logging.logger

/**
 * Retrieves the last bid context from a RequestContext if it is valid for the adapter.
 *
 * @param adAdapter The adapter to check for validity.
 * @return A RtbContext object if a valid bid context exists, null otherwise.
 */
internal fun RequestContext?.getValidRtbContext(adAdapter: AdAdapter): RtbContext? {
    // Picks the most recent valid context, so an older valid bid is used only when every newer one
    // fails the checks.
    return this?.rtbContexts?.lastOrNull { it.isRtbBidValid(adAdapter) }
}

/**
 * Determines if the current bid context is valid for the specified ad adapter.
 *
 * @param adAdapter The adapter to check for validity.
 * @return true if the bid context is valid, false otherwise.
 */
internal fun RtbContext?.isRtbBidValid(adAdapter: AdAdapter): Boolean {
    val adProviderId = adAdapter.adProviderId
    val adapterPriceThreshold = adAdapter.getAdapterPriceThreshold()
    // The adapter fields are read before the null check, so a null receiver still calls
    // getAdapterPriceThreshold().
    if (this == null) return false
    return if (bidder?.rendererIds != null) {
        // A context whose validity timestamp is already in the past is rejected even if price and
        // renderer match.
        if (dataValidTimestampMillis < System.currentTimeMillis()) {
            logger().debug("isRtbBidValid() - winningContext data is expired.")
            false
        } else if (this.price < adapterPriceThreshold) {
            logger().debug("isRtbBidValid() - winningContext bid price is lower than threshold.")
            false
        } else if (bidder?.rendererIds?.contains(adProviderId) != true) {
            logger().debug("isRtbBidValid() - winningContext bidder renderers does not contain selected adapter for rendering.")
            false
        } else {
            true
        }
    } else {
        logger().debug("isRtbBidValid() - winningContext does not contain a bid, bidder or renderer.")
        false
    }
}
