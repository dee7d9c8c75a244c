/*
 * Turns an adapter payload into an OpenRTB request body and posts it through the supplied fetcher.
 * preLoadData calls generateRequestBody, which needs the payload's openRtbRequest, lets the bidder
 * fill a builder, merges that with the payload request and, for child-directed apps, drops the
 * bidders returned by nonChildSafeBidderKeys. Each failure shown here is returned as an
 * RtbResponse carrying an error rather than thrown.
 */
package com.elvelin.inventory.navidad.adapters.rtb.communication

import com.elvelin.inventory.api.adapter.errors.AdAdapterLoadErrors
import com.elvelin.inventory.api.adapter.errors.AdRequestError
import com.elvelin.inventory.navidad.AppServices
import com.elvelin.inventory.navidad.adapters.rtb.communication.payloadprovider.RtbBidder
import com.elvelin.inventory.navidad.adapters.rtb.payloads.RtbAdapterPayload
import com.elvelin.inventory.navidad.adapters.rtb.payloads.nonChildSafeBidderKeys
import com.elvelin.inventory.navidad.core.common.RtbRuntimeConfig
import com.elvelin.inventory.navidad.logging.logger
import java.io.IOException

internal class RtbClientImpl(
    val appServices: AppServices
) : RtbClient {

    override fun preLoadData(
        rtbFetcher: RtbFetcher,
        rtbBidder: RtbBidder,
        rtbAdapterPayload: RtbAdapterPayload,
        selectionId: Long?
    ): RtbResponse {
        // Only an IOException from building the body is caught; it becomes an SDK_INTERNAL_ERROR
        // response and no network call is made.
        val requestBody = try {
            generateRequestBody(rtbBidder, rtbAdapterPayload, selectionId)
        } catch (e: IOException) {
            logger().error("HB call failed.", e)

            return RtbResponse(
                error = AdRequestError(
                    adAdapterLoadError = AdAdapterLoadErrors.SDK_INTERNAL_ERROR,
                    errorMessage = e.message
                )
            )
        }

        // A null body means the payload had no openRtbRequest, and the fetch is skipped.
        if (requestBody == null) {
            logger().error("HB call failed, body for request is null.")

            return RtbResponse(
                error = AdRequestError(
                    adAdapterLoadError = AdAdapterLoadErrors.SDK_INTERNAL_ERROR,
                    errorMessage = "Body for request is null."
                )
            )
        }

        return rtbFetcher.fetch(requestBody)
    }

    private fun generateRequestBody(
        rtbBidder: RtbBidder,
        rtbAdapterPayload: RtbAdapterPayload,
        selectionId: Long?
    ): String? {
        // Without a base request there is nothing to merge into, so null is returned and
        // preLoadData reports it.
        rtbAdapterPayload.openRtbRequest ?: return null

        val requestPayloadBuilder = RtbRequestPayload.Builder()
        requestPayloadBuilder.isInTestMode(isTestMode = RtbRuntimeConfig.rtbTestMode)
        // Test mode is set before the bidder gets the builder, so the bidder's changes are applied
        // after it.
        rtbBidder.prepareRequestPayload(requestPayloadBuilder, selectionId)

        val mergedRequest = RtbRuntimeConfig.rtbRequestMerger.merge(
            requestPayloadBuilder.request,
            rtbAdapterPayload.openRtbRequest
        )

        // For child-directed apps, strip bidders that are not child-safe from
        // every impression's extension map.
        if (appServices.privacyService.isChildDirected() == true) {
            val bidders = rtbAdapterPayload.bidders.orEmpty()
            val unsafe = bidders.nonChildSafeBidderKeys()
            if (unsafe.isNotEmpty()) {
                logger().debug("Excluding non-child-safe bidders from RTB request: $unsafe")
                // Bidders are removed by key from each impression's extension map, and null
                // impression lists or maps are skipped.
                mergedRequest.impressions?.forEach { impression ->
                    unsafe.forEach { impression.extensionMap?.remove(it) }
                }
            }
        }

        // Serialisation happens after filtering, so the removed bidder keys do not appear in the
        // sent body.
        return mergedRequest.asString()
    }
}
