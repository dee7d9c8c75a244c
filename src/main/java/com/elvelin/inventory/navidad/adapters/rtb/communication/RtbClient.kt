/*
 * Declares the single RTB preload step, which builds a request from a bidder and an adapter
 * payload, sends it through a fetcher and returns the response.
 */
package com.elvelin.inventory.navidad.adapters.rtb.communication

import com.elvelin.inventory.navidad.adapters.rtb.communication.payloadprovider.RtbBidder
import com.elvelin.inventory.navidad.adapters.rtb.payloads.RtbAdapterPayload

internal interface RtbClient {

    fun preLoadData(
        rtbFetcher: RtbFetcher,
        rtbBidder: RtbBidder,
        rtbAdapterPayload: RtbAdapterPayload,
        selectionId: Long?
    ): RtbResponse
}
