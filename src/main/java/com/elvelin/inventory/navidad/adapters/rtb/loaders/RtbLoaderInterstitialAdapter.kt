/*
 * Loads an interstitial through a real-time-bidding auction handled by RtbProxy and signals the
 * outcome through the base adapter's callbacks. loadAd takes a snapshot of the floor price, builds
 * an RtbParameterProvider, and calls rtbProxy.preLoad with a full-screen size measured from the
 * activity, all on a background task. The resulting RtbContext becomes winningContext and its
 * price becomes score. A main-thread task then reports success when the context has no error, or
 * failure otherwise. cleanupAdapter releases the proxy and the renderer adapter.
 */
package com.elvelin.inventory.navidad.adapters.rtb.loaders

import android.app.Activity
import com.elvelin.inventory.api.adapter.errors.AdAdapterLoadErrors
import com.elvelin.inventory.api.adapter.errors.AdRequestError
import com.elvelin.inventory.api.core.AdTypes
import com.elvelin.inventory.navidad.AppServices
import com.elvelin.inventory.navidad.adapters.rtb.RtbAdAdapter
import com.elvelin.inventory.navidad.adapters.rtb.RtbProxy
import com.elvelin.inventory.navidad.adapters.rtb.communication.RtbContext
import com.elvelin.inventory.navidad.adapters.rtb.communication.payloadprovider.RtbParameterProvider
import com.elvelin.inventory.navidad.adapters.rtb.creative.CreativeSizesUtils
import com.elvelin.inventory.navidad.adapters.rtb.creative.O7InventoryRendererAdapter
import com.elvelin.inventory.navidad.adapters.rtb.payloads.RtbAdapterPayload
import com.elvelin.inventory.navidad.adapters.rtb.payloads.RtbBidderPayload
import com.elvelin.inventory.navidad.ads.interstitials.InterstitialBaseAdAdapter
import com.elvelin.inventory.navidad.core.adapters.AdapterCreationContext
import com.elvelin.inventory.navidad.core.adapters.dispatcher.AdAdapterCallbackDispatcher
import com.elvelin.inventory.navidad.logging.logger

internal class RtbLoaderInterstitialAdapter(
    creationContext: AdapterCreationContext,
    appServices: AppServices,
    adAdapterCallbackDispatcher: AdAdapterCallbackDispatcher,
    private var o7InventoryRendererAdapter: O7InventoryRendererAdapter?,
    private val rtbProxy : RtbProxy
) : InterstitialBaseAdAdapter(creationContext, appServices, adAdapterCallbackDispatcher), RtbAdAdapter {

    /**
     * Stays null until preLoad returns in a loadAd task. It is then replaced on every load,
     * whether that load succeeded or failed.
     */
    override var winningContext: RtbContext? = null
    override val rtbBidderPayloadMap: Map<String, RtbBidderPayload>?
        get() = adapterPayload.bidders

    /**
     * Captured at construction from the generic creation context's rtb section.
     */
    private val adapterPayload: RtbAdapterPayload = creationContext.rtb.adapterPayload
    /**
     * Null when no request context is set or it has no block floor price.
     */
    val floorPrice: Double?
        get() = requestContext?.blockFloorPrice

    /**
     * The renderer adapter is nulled after cleanUp, so later calls skip it. The proxy is cleaned
     * on every call.
     */
    override fun cleanupAdapter() {
        logger().debug("cleanupAdapter() - Entry")
        rtbProxy.cleanup()
        o7InventoryRendererAdapter?.cleanUp()
        o7InventoryRendererAdapter = null
    }

    override fun loadAd(activity: Activity) {
        logger().debug("loadAd() - Entry")

        // Reads the floor on the caller's thread before queuing. The impression extension and
        // creative APIs are read inside the task instead.
        val floorPrice = floorPrice
        taskExecutorService.executeTask {
            val parameterProvider =RtbParameterProvider(
                appServices = appServices,
                adNetworkName = adNetworkName,
                isIbaPlacement = creationContext.common.isIba,
                rtbImpressionExtension = requestContext?.rtbImpressionExtension,
                bidFloor = floorPrice,
                creativeApis = requestContext?.rtbCreativeApis
            )
            // Blocks the executor thread until the proxy returns a context. The creative size
            // depends on the activity's screen, so the activity passed in affects the request.
            val rtbContext = rtbProxy.preLoad(
                context = activity,
                adType = AdTypes.INTERSTITIAL,
                adNetworkName = adNetworkName,
                adapterPayload = adapterPayload,
                creativeSize = CreativeSizesUtils.getFullScreenDipSize(activity),
                rtbAdAdapterId = adProviderId,
                adAdapterFactoryImplementation = creationContext.common.factoryImpl,
                provider = parameterProvider,
                requestContext = requestContext

            )
            // Assigned before the main-thread post so that listeners of invokeAdLoaded see the
            // winning context and price. Score is updated even on error.
            winningContext = rtbContext
            score = rtbContext.price

            taskExecutorService.executeTaskOnMainThread {
                // A null error means success. Any error object, even one with all fields null,
                // leads to the failure path.
                if (rtbContext.error == null) {
                    logger().debug("Loaded ad for $adProviderId and network: $adNetworkName")
                    invokeAdLoaded()
                } else {
                    logger().debug("Load failed for $adProviderId and network: $adNetworkName")
                    // Each field of the proxy error is copied as is. A missing load error type
                    // becomes NO_FILL.
                    invokeAdLoadFailed(
                        AdRequestError(
                            adAdapterLoadError = rtbContext.error?.adAdapterLoadError ?: AdAdapterLoadErrors.NO_FILL,
                            errorMessage = rtbContext.error?.errorMessage,
                            errorCode = rtbContext.error?.errorCode,
                            errorDomain = rtbContext.error?.errorDomain
                        )
                    )
                }
            }
        }
        // Runs as soon as the task is queued, so loadAd returns before the auction result is
        // known.
        logger().debug("loadAd() - Exit")

    }

    override fun showAd(activity: Activity) {
        logger().debug("showAd()")
    }
}
