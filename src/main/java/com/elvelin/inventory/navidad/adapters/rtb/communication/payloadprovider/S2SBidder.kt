/*
 * Adds device data to an outgoing RTB request builder and returns the same builder, changed in
 * place. When the parameter provider returns a value, the mobile country and network code goes
 * into the device object. The first impression then gets a device-date extension entry for each
 * configured bidder whose key matches a fixed substring, ignoring case. The bidder map supplies
 * only its keys here, and asking this bidder for a winning context always throws.
 */
package com.elvelin.inventory.navidad.adapters.rtb.communication.payloadprovider

import android.content.Context

import com.elvelin.inventory.navidad.adapters.rtb.communication.RtbContext
import com.elvelin.inventory.navidad.adapters.rtb.communication.RtbRequestPayload
import com.elvelin.inventory.navidad.adapters.rtb.communication.RtbResponse
import com.elvelin.inventory.navidad.adapters.rtb.payloads.RtbBidderPayload

class S2SBidder(
    private val rtbParameterProvider: RtbParameterProvider,
    private val context: Context,
    private val rtbBidderPayloadMap: Map<String, RtbBidderPayload>
) : RtbBidder {

    override fun prepareRequestPayload(
        requestPayloadBuilder: RtbRequestPayload.Builder,
        selectionId: Long?
    ): RtbRequestPayload.Builder {
        // Nothing is written when the provider returns null or the builder has no device object.
        rtbParameterProvider.getMobileCountryCodeAndMobileNetworkCode(context)?.let {
            requestPayloadBuilder.getDevice()?.put("mccmnc", it)
        }

        requestPayloadBuilder.getImpressions()?.let { impressions ->
            if (impressions.isNotEmpty()) {
                // One map instance, with the device date read once per call, becomes the value for
                // every matching bidder.
                val gameloftExtensionMap = hashMapOf<String, Any?>(
                    DEVICE_DATE to rtbParameterProvider.getDeviceDate()
                )
                // An existing extension map keeps its other entries, and a matching key overwrites
                // any entry already under that name. Impressions after index 0 are never touched.
                impressions[0].extensionMap?.let {
                    for ((bidder, _) in rtbBidderPayloadMap) {
                        if (bidder.contains("gameloft", ignoreCase = true)) {
                            impressions[0].extensionMap?.put(bidder, gameloftExtensionMap)
                        }
                    }
                } ?: run {
                    val bidderMap = mutableMapOf<String, Any?>()

                    for ((bidder, _) in rtbBidderPayloadMap) {
                        if (bidder.contains("gameloft", ignoreCase = true)) {
                            bidderMap[bidder] = gameloftExtensionMap
                        }
                    }

                    // This runs even when no bidder key matches, so a null extension map becomes
                    // an empty map.
                    impressions[0].extensionMap = bidderMap
                }
            }
        }

        return requestPayloadBuilder
    }

    companion object {
        private const val DEVICE_DATE = "deviceDate"
    }

    override fun getWinningContext(rtbResponse: RtbResponse?): RtbContext {
        throw UnsupportedOperationException()
    }
}
