/*
 * Holds the RTB bidder payloads keyed by string and the winning bid's context; both may be null.
 */
package com.elvelin.inventory.navidad.adapters.rtb

import com.elvelin.inventory.navidad.adapters.rtb.communication.RtbContext
import com.elvelin.inventory.navidad.adapters.rtb.payloads.RtbBidderPayload

interface RtbAdAdapter {
    val rtbBidderPayloadMap: Map<String, RtbBidderPayload>?
    val winningContext: RtbContext?
}
