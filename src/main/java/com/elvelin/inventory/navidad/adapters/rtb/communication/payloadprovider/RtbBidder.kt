package com.elvelin.inventory.navidad.adapters.rtb.communication.payloadprovider

import com.elvelin.inventory.navidad.adapters.rtb.communication.RtbContext
import com.elvelin.inventory.navidad.adapters.rtb.communication.RtbRequestPayload
import com.elvelin.inventory.navidad.adapters.rtb.communication.RtbResponse

/**
 * This takes responsibility of params configuration for the ad request and its response parsing
 * for a particular bidder adapter.
 *
 */
interface RtbBidder {
  /**
   * Provide the payload to be used in RTB request
   */
  fun prepareRequestPayload(
    requestPayloadBuilder: RtbRequestPayload.Builder,
    selectionId: Long?
  ): RtbRequestPayload.Builder

  /**
   * Provide the winning bid data
   * @param rtbResponse the response to parse for getting winner value
   */
  fun getWinningContext(rtbResponse: RtbResponse?): RtbContext
}
