/*
 * Builds the RTB impression extension map for one selection, keyed by the bidder payload keys of
 * the processor's RtbAdAdapter. For each key, a value already in the passed extension map is
 * reused. Otherwise, the payload is resolved to a network name and a token is requested from an
 * unfiltered RtbDataConsumerAdapter for that network. Returns null when the adapter has no payload
 * map or no key produced a value.
 */
package com.elvelin.inventory.navidad.core.selection

import android.app.Activity
import com.elvelin.inventory.navidad.adapters.rtb.RtbAdAdapter
import com.elvelin.inventory.navidad.adapters.rtb.RtbDataConsumerAdapter
import com.elvelin.inventory.navidad.core.adapters.AdAdapter
import com.elvelin.inventory.navidad.core.selection.processors.AdSelectorProcessor
import com.elvelin.inventory.navidad.logging.logger

class RtbSelectorUtil {
    suspend fun getRtbImpressionExtension(
        activity: Activity,
        processor: AdSelectorProcessor,
        adAdapters: List<AdAdapter>,
        rtbImpressionExtension: Map<String, Any>
    ): Map<String, Any>? {
        // Maps provider id to network name so payloads without a networkId can be resolved through
        // their rendererIds; with duplicate provider ids, the last adapter wins.
        val networkIdMap = adAdapters.associate { it.adProviderId to it.adNetworkName }

        // Keeps only RtbDataConsumerAdapter instances with no active filter for the processor's ad
        // unit, keyed by network name; with duplicate names, toMap keeps the last.
        val consumersMap = adAdapters.mapNotNull { adapter ->
            val consumer = adapter as? RtbDataConsumerAdapter
            val adapterFilter = adapter.getActiveAdapterFilterByAdUnit(processor.adUnit)

            logger().debug(
                "[RTB] Active filter for ${adapter.adProviderId} is ${adapterFilter?.filterReason}, " +
                        "is filtered = ${adapterFilter != null}"
            )

            (consumer?.takeIf { adapterFilter == null })?.let {
                adapter.adNetworkName to it // Use networkId as key
            }
        }.toMap()

        // Requires processor.adAdapter to be an RtbAdAdapter; any other type makes this cast throw
        // ClassCastException.
        val adapter = processor.adAdapter as RtbAdAdapter
        val rtbBidderPayloadMap = adapter.rtbBidderPayloadMap ?: return null

        val extension: MutableList<Pair<String, Any>> = mutableListOf()

        for ((key, value) in rtbBidderPayloadMap) {
            // Check if extension already exists
            val existingExtension = rtbImpressionExtension[key]
            // An existing entry is copied unchanged, and no consumer is called for that key.
            if (existingExtension != null) {
                logger().debug("[RTB] Token for $key was already generated for this selection. Using existing: ${(existingExtension.toString()).take(30)}...")
                extension.add(key to existingExtension)
                continue
            }

            // When the payload does not contain networkId, its rendererIds are used to map the network name,
            // because consumer map uses NetworkIds as keys
            var networkId = value.networkId ?: value.rendererIds?.firstNotNullOfOrNull { networkIdMap[it] }

            // Example: networkId null, rendererIds [a, b], only b mapped to "N" gives networkId
            // "N" and the consumer under "N"; no matching consumer means the key is skipped.
            val adapterToRtbData = consumersMap[networkId]
            val platformToken =
                adapterToRtbData?.let {
                    logger().debug("[RTB] Calling token generation method for $key ")
                    // Only the entry under the resolved networkId is taken from the consumer's
                    // map, so a null map or missing entry drops this key.
                    it.getRtbImpressionExtension(activity)?.get(networkId)
                }
            if (platformToken != null) {
                logger().debug("[RTB] Token for $key generated. Value: ${(platformToken.toString()).take(30)}...")
                extension.add(key to platformToken)
            }
        }

        // An empty result becomes null, matching the missing-payload case.
        return extension.toMap().takeIf { it.isNotEmpty() }
    }
}
