/*
 * Runs one RTB preload per call and forwards creative load and render requests to the renderer
 * adapter. preLoad builds a bidder with getRtbBidder and sends it through rtbClient with the
 * payload and the selection id. It then turns the response into a winning context and logs the
 * outcome. The context is returned whether or not it carries an error, so the caller must check
 * it. The class, preLoad and loadCreative are open and can be overridden.
 */
package com.elvelin.inventory.navidad.adapters.rtb

import android.app.Activity
import android.content.Context

import com.elvelin.inventory.api.core.AdTypes
import com.elvelin.inventory.navidad.adapters.rtb.communication.RtbClient
import com.elvelin.inventory.navidad.adapters.rtb.communication.RtbContext
import com.elvelin.inventory.navidad.adapters.rtb.communication.RtbFetcher
import com.elvelin.inventory.navidad.adapters.rtb.communication.payloadprovider.GenericBidder
import com.elvelin.inventory.navidad.adapters.rtb.communication.payloadprovider.RtbBidder
import com.elvelin.inventory.navidad.adapters.rtb.communication.payloadprovider.RtbParameterProvider
import com.elvelin.inventory.navidad.adapters.rtb.communication.payloadprovider.S2SBidder
import com.elvelin.inventory.navidad.adapters.rtb.creative.CreativeSize
import com.elvelin.inventory.navidad.adapters.rtb.creative.O7InventoryRendererAdapter
import com.elvelin.inventory.navidad.adapters.rtb.creative.RtbCreativeLoadCallback
import com.elvelin.inventory.navidad.adapters.rtb.creative.RtbCreativeRenderCallback
import com.elvelin.inventory.navidad.adapters.rtb.payloads.RtbAdapterPayload
import com.elvelin.inventory.navidad.core.selection.RequestContext
import com.elvelin.inventory.navidad.logging.logMarker
import com.elvelin.inventory.navidad.logging.logger
import com.elvelin.inventory.navidad.o7.be.AdAdapterFactoryImpls

import org.json.JSONObject

/**
 * serverUrl may be null; each preload hands it to a new RtbFetcher.
 */
internal open class RtbProxy(
    private val rtbClient: RtbClient,
    private val serverUrl: String?,
) {

    open fun preLoad(
        context: Context,
        adType: AdTypes,
        adNetworkName: String,
        adapterPayload: RtbAdapterPayload,
        creativeSize: CreativeSize,
        rtbAdAdapterId: String,
        adAdapterFactoryImplementation: AdAdapterFactoryImpls?,
        provider: RtbParameterProvider,
        requestContext: RequestContext?
    ): RtbContext {
        // For the S2S factory implementation, the generic bidder also wraps an S2S bidder;
        // otherwise its bidder list is empty.
        val rtbBidder = getRtbBidder(
            context = context,
            adType = adType,
            adapterPayload = adapterPayload,
            creativeSize = creativeSize,
            rtbAdAdapterId = rtbAdAdapterId,
            adAdapterFactoryImplementation = adAdapterFactoryImplementation,
            parameterComposer = provider
        )

        logger().info(
            adType.logMarker,
            "Preload started for $adNetworkName - $rtbAdAdapterId - ${adType.id}"
        )

        // Runs on the calling thread and returns the response directly; selectionId is null when
        // there is no request context.
        val bidderResponse = rtbClient.preLoadData(
            RtbFetcher(serverUrl),
            rtbBidder,
            adapterPayload,
            requestContext?.selectionId
        )
        // Success or failure is decided by the error field of this derived context, not by the raw
        // response.
        val rtbWinningContext = rtbBidder.getWinningContext(bidderResponse)

        if (rtbWinningContext.error == null) {
            logger().info(
                adType.logMarker,
                "Preload completed successfully for $adNetworkName - $rtbAdAdapterId - ${adType.id}"
            )
            logger().info(adType.logMarker, " - winner: ${rtbWinningContext.bidder?.networkId}")

            // Targeting is turned into JSON only for the debug log, and only when it is not empty.
            if (rtbWinningContext.customTargeting.isNotEmpty()) {
                try {
                    logger().debug("Targeting params got: ${JSONObject(rtbWinningContext.customTargeting)}")
                } catch (e: NullPointerException) {
                    // A NullPointerException while building that JSON is logged, not rethrown, so
                    // the log line cannot fail the preload.
                    logger().error(e.message ?: "Parsing error NPE", e)
                }
            }
        } else {
            logger().info(
                adType.logMarker,
                "Preload failed for $adNetworkName - $rtbAdAdapterId - ${adType.id} - error: ${rtbWinningContext.error?.adAdapterLoadError?.reason} - ${rtbWinningContext.error?.errorMessage}"
            )
        }

        // Failed contexts are returned as well, with their error set.
        return rtbWinningContext
    }

    open fun loadCreative(
        o7InventoryRendererAdapter: O7InventoryRendererAdapter,
        rtbContext: RtbContext,
        activity: Activity,
        callback: RtbCreativeLoadCallback
    ) {
        // Load results come back through the callback, not as a return value.
        o7InventoryRendererAdapter.loadCreative(rtbContext, activity, callback)
    }

    fun renderCreative(
        o7InventoryRendererAdapter: O7InventoryRendererAdapter,
        rtbCreativeRenderCallback: RtbCreativeRenderCallback
    ) {
        o7InventoryRendererAdapter.renderCreative(rtbCreativeRenderCallback)
    }

    fun cleanup() {
    }

    /**
     * Always returns a GenericBidder. The list given to it holds an S2SBidder only for
     * AdAdapterFactoryImpls.S2S and is empty for any other implementation or for null.
     */
    private fun getRtbBidder(
        context: Context,
        adType: AdTypes,
        adapterPayload: RtbAdapterPayload,
        creativeSize: CreativeSize,
        rtbAdAdapterId: String,
        adAdapterFactoryImplementation: AdAdapterFactoryImpls?,
        parameterComposer: RtbParameterProvider
    ): RtbBidder {
        val bidders: MutableList<RtbBidder> = ArrayList()

        if (adAdapterFactoryImplementation == AdAdapterFactoryImpls.S2S) {
            // A null bidder map in the payload is replaced with an empty map.
            val s2sBidder = S2SBidder(
                rtbParameterProvider = parameterComposer,
                context = context,
                rtbBidderPayloadMap = adapterPayload.bidders ?: emptyMap()
            )
            bidders.add(s2sBidder)
        }
        // isTestMode == true treats null as false, so test mode is off unless it is set to true.
        return GenericBidder(
            testMode = adapterPayload.isTestMode == true,
            rtbParameterProvider = parameterComposer,
            context = context,
            rtbAdapterPayload = adapterPayload,
            creativeSize = creativeSize,
            adType = adType,
            rtbBidderAdaptersList = bidders,
            rtbAdAdapterId = rtbAdAdapterId,
            adAdapterFactoryImplementation = adAdapterFactoryImplementation,
        )
    }
}
