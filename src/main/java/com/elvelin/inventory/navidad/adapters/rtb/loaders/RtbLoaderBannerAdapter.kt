/*
 * Runs a real-time-bidding load for a banner slot through RtbProxy and reports the result through
 * the base adapter's callbacks. loadAd reads the floor price on the calling thread. It then builds
 * an RtbParameterProvider and calls rtbProxy.preLoad inside a background task. The returned
 * RtbContext is stored as winningContext and its price as score. A main-thread task then reports
 * loaded or failed, depending on whether the context carries an error. cleanupAdapter releases
 * both the proxy and the renderer adapter.
 */
package com.elvelin.inventory.navidad.adapters.rtb.loaders

import android.app.Activity
import android.view.View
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
import com.elvelin.inventory.navidad.ads.banners.BannerBaseAdAdapter
import com.elvelin.inventory.navidad.core.adapters.AdapterCreationContext
import com.elvelin.inventory.navidad.core.adapters.dispatcher.AdAdapterCallbackDispatcher
import com.elvelin.inventory.navidad.core.adapters.filters.context.AdapterFilterContext
import com.elvelin.inventory.navidad.core.adapters.filters.context.adapterFilterContext
import com.elvelin.inventory.navidad.logging.logger

internal class RtbLoaderBannerAdapter(
    creationContext: AdapterCreationContext.Banner,
    appServices: AppServices,
    adAdapterCallbackDispatcher: AdAdapterCallbackDispatcher,
    private var o7InventoryRendererAdapter: O7InventoryRendererAdapter?,
    private val rtbProxy: RtbProxy
) : BannerBaseAdAdapter(creationContext, appServices, adAdapterCallbackDispatcher), RtbAdAdapter {

    /**
     * Null until a loadAd task finishes preLoad. After that it holds the latest context, even when
     * that context carries an error.
     */
    override var winningContext: RtbContext? = null
    /**
     * Read from the payload on every access, so it always matches the payload captured at
     * construction.
     */
    override val rtbBidderPayloadMap: Map<String, RtbBidderPayload>?
        get() = adapterPayload.bidders

    /**
     * Taken once from the banner creation context. Every load of this adapter reuses it.
     */
    private val adapterPayload: RtbAdapterPayload = creationContext.rtb.adapterPayload
    /**
     * Null when there is no request context or it has no block floor price.
     */
    val floorPrice: Double?
        get() = requestContext?.blockFloorPrice

    /**
     * Setting the renderer adapter to null after cleanUp means a repeated call skips it.
     * rtbProxy.cleanup still runs on every call.
     */
    override fun cleanupAdapter() {
        logger().debug("cleanupAdapter() - Entry")
        rtbProxy.cleanup()
        o7InventoryRendererAdapter?.cleanUp()
        o7InventoryRendererAdapter = null
    }

    override fun loadAd(activity: Activity) {
        logger().debug("loadAd() - Entry")
        // Fixes the floor at the moment loadAd is called. The other requestContext fields are read
        // later, when the background task runs.
        val floorPrice = floorPrice
        taskExecutorService.executeTask {
            val provider = RtbParameterProvider(
                appServices, adNetworkName, creationContext.common.isIba,
                requestContext?.rtbImpressionExtension,
                floorPrice, requestContext?.rtbCreativeApis
            )
            // Runs on the executor thread. The banner size comes from getBannerDipSize, which
            // takes no activity, unlike the full-screen loaders.
            val rtbContext = rtbProxy.preLoad(
                activity,
                AdTypes.BANNER,
                adNetworkName,
                adapterPayload,
                CreativeSizesUtils.getBannerDipSize(),
                adProviderId,
                creationContext.common.factoryImpl,
                provider,
                requestContext
            )

            // Both values are set before the main-thread callback is posted, so code reacting to
            // invokeAdLoaded can read them. The score is set even when the load failed.
            winningContext = rtbContext
            score = rtbContext.price

            taskExecutorService.executeTaskOnMainThread {

                if (rtbContext.error == null) {
                    logger().debug("Loaded ad for $adProviderId and network: $adNetworkName")
                    invokeAdLoaded()
                } else {
                    logger().debug("Load failed for $adProviderId and network: $adNetworkName")
                    val adLoadError = rtbContext.error
                    // Copies the proxy's error fields into the request error. When the error gives
                    // no load error type, NO_FILL is used; for example, an error with only a
                    // message and code is reported as NO_FILL with that message and code.
                    invokeAdLoadFailed(
                        AdRequestError(
                            adAdapterLoadError = adLoadError?.adAdapterLoadError ?: AdAdapterLoadErrors.NO_FILL,
                            errorMessage = adLoadError?.errorMessage,
                            errorCode = adLoadError?.errorCode,
                            errorDomain = adLoadError?.errorDomain
                        )
                    )
                }
            }
        }
        // Logged right after the task is queued, so it appears before the load outcome is known.
        logger().debug("loadAd() - Exit")
    }

    override fun getAdView(): View? {
        logger().debug("getAdView()")
        return null
    }

    /**
     * Builds a new filter context on each read from the network name and ad unit id in the
     * creation context.
     */
    override val filterContext: AdapterFilterContext
        get() = adapterFilterContext {
            providerNetworkName = creationContext.common.adNetworkName
            adUnitId = creationContext.common.adUnit.id
        }
}
