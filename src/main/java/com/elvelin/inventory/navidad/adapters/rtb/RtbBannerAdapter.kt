/*
 * Runs a real-time-bidding banner through a shared RtbProxy and renders the winning creative
 * through an O7InventoryRendererAdapter. When the selection step has already attached RTB contexts
 * to the request, loadAd picks the matching one and loads its creative at once. Otherwise it runs
 * the bid request on a background task and hands the result back to the main thread. The chosen
 * context is kept in winningContext, which the load, show and revenue callbacks read later. The
 * proxy reports back through the creative load and render callbacks, and those are mapped onto the
 * base adapter's invoke methods.
 */
package com.elvelin.inventory.navidad.adapters.rtb

import android.app.Activity
import android.content.Context
import android.view.View

import com.elvelin.inventory.api.adapter.errors.AdAdapterLoadErrors
import com.elvelin.inventory.api.adapter.errors.AdAdapterShowErrors
import com.elvelin.inventory.api.adapter.errors.AdRequestError
import com.elvelin.inventory.api.adapter.errors.AdShowError
import com.elvelin.inventory.api.core.AdTypes
import com.elvelin.inventory.api.core.CreativeApi
import com.elvelin.inventory.navidad.AppServices
import com.elvelin.inventory.navidad.adapters.rtb.communication.RtbContext
import com.elvelin.inventory.navidad.adapters.rtb.communication.payloadprovider.RtbParameterProvider
import com.elvelin.inventory.navidad.adapters.rtb.creative.CreativeSizesUtils
import com.elvelin.inventory.navidad.adapters.rtb.creative.O7InventoryRendererAdapter
import com.elvelin.inventory.navidad.adapters.rtb.creative.RtbCreativeLoadCallback
import com.elvelin.inventory.navidad.adapters.rtb.creative.RtbCreativeRenderCallback
import com.elvelin.inventory.navidad.adapters.rtb.payloads.RtbBidderPayload
import com.elvelin.inventory.navidad.ads.banners.BannerBaseAdAdapter
import com.elvelin.inventory.navidad.core.adapters.AdapterCreationContext
import com.elvelin.inventory.navidad.core.adapters.dispatcher.AdAdapterCallbackDispatcher
import com.elvelin.inventory.navidad.core.adapters.filters.context.adapterFilterContext
import com.elvelin.inventory.navidad.core.common.mapOfNotNull
import com.elvelin.inventory.navidad.core.selection.RequestContext
import com.elvelin.inventory.navidad.core.selection.isRtbBidValid
import com.elvelin.inventory.navidad.logging.logger

/**
 * The adapter passes itself as both the load and the render callback, so the proxy's outcomes
 * reach the base adapter only through the overrides below.
 */
internal class RtbBannerAdapter(
    creationContext: AdapterCreationContext.Banner,
    appServices: AppServices,
    adAdapterCallbackDispatcher: AdAdapterCallbackDispatcher,
    private var o7InventoryRendererAdapter: O7InventoryRendererAdapter?,
    private val rtbProxy: RtbProxy
) :
    BannerBaseAdAdapter(creationContext, appServices, adAdapterCallbackDispatcher), RtbAdAdapter,
    RtbDataConsumerAdapter,
    RtbCreativeLoadCallback, RtbCreativeRenderCallback {
    /**
     * Read fresh from the creation payload on every access, so it is null whenever the payload has
     * no bidders.
     */
    override val rtbBidderPayloadMap: Map<String, RtbBidderPayload>?
        get() = creationContext.rtb.adapterPayload.bidders

    /**
     * Stays null until loadAd picks a context or internalPreload stores the auction result;
     * onCreativeLoadSuccess and getAdView read it.
     */
    override var winningContext: RtbContext? = null
        private set

    /**
     * The renderer reference is cleared after cleanup, so any later loadAd, or a preload that
     * finishes afterwards, reports an OTHER load error instead of loading a creative.
     */
    override fun cleanupAdapter() {
        logger().debug("cleanupAdapter() - Entry")
        rtbProxy.cleanup()
        o7InventoryRendererAdapter?.cleanUp()
        o7InventoryRendererAdapter = null
    }

    override fun loadAd(activity: Activity) {
        logger().debug("loadAd() - Entry")
        val requestContext = requestContext

        // Contexts already on the request mean the auction ran elsewhere, so this path skips
        // internalPreload completely.
        val rtbContexts = requestContext?.rtbContexts
        if (rtbContexts != null) {
            // findLast means that if several contexts list this provider among their renderer ids,
            // the one latest in the list wins.
            val context = rtbContexts.findLast {
                it.bidder?.rendererIds?.contains(adProviderId) == true
            }
            // A missing context and a cleaned-up renderer both end in the same OTHER error and the
            // same message.
            val rendererAdapter = o7InventoryRendererAdapter
            if (rendererAdapter != null && context != null) {
                winningContext = context
                rtbProxy.loadCreative(rendererAdapter, context, activity, this)
            } else {
                logger().debug("Preload failed for $adProviderId and network: $adNetworkName")
                invokeAdLoadFailed(
                    AdRequestError(
                        adAdapterLoadError = AdAdapterLoadErrors.OTHER,
                        errorMessage = "O7InventoryRendererAdapter already cleaned up"
                    )
                )
            }
        } else if (winningContext == null) {
            // Preload in the background, then load the creative on the main thread
            taskExecutorService.executeTask {
                // Runs on the executor's background task, so the network-bound preload never
                // blocks the caller.
                val context = internalPreload(activity, requestContext)
                // The creative load and every failure callback go back to the main thread, which
                // is where the rest of loadAd runs.
                taskExecutorService.executeTaskOnMainThread {
                    // An error on the context comes first; its message, code and domain are passed
                    // on as a NO_FILL failure.
                    if (context.error == null) {
                        // An error-free context can still fail the bid check, for example with no
                        // usable bid, and that case is also reported as NO_FILL.
                        if (context.isRtbBidValid(this@RtbBannerAdapter)) {
                            val rendererAdapter = o7InventoryRendererAdapter
                            if (rendererAdapter != null) {
                                rtbProxy.loadCreative(rendererAdapter, context, activity, this@RtbBannerAdapter)
                            } else {
                                logger().debug("Preload failed for $adProviderId and network: $adNetworkName")
                                invokeAdLoadFailed(
                                    AdRequestError(
                                        adAdapterLoadError = AdAdapterLoadErrors.OTHER,
                                        errorMessage = "O7InventoryRendererAdapter already cleaned up"
                                    )
                                )
                            }
                        } else {
                            logger().debug("Preload failed for $adProviderId and network: $adNetworkName")
                            invokeAdLoadFailed(
                                AdRequestError(
                                    adAdapterLoadError = AdAdapterLoadErrors.NO_FILL,
                                    errorMessage = "Rtb winning context is null"
                                )
                            )
                        }
                    } else {
                        logger().debug("Preload failed for $adProviderId and network: $adNetworkName")
                        invokeAdLoadFailed(
                            AdRequestError(
                                adAdapterLoadError = AdAdapterLoadErrors.NO_FILL,
                                errorMessage = context.error?.errorMessage,
                                errorCode = context.error?.errorCode,
                                errorDomain = context.error?.errorDomain
                            )
                        )
                    }
                }
            }
        } else {
            // Reached when no contexts were supplied and winningContext is already set. Since
            // internalPreload stores its result even when it fails, a repeated loadAd on the same
            // instance ends here.
            logger().debug("Preload failed for $adProviderId and network: $adNetworkName")
            invokeAdLoadFailed(
                AdRequestError(
                    adAdapterLoadError = AdAdapterLoadErrors.NO_FILL,
                    errorMessage = "Failed to load ad for RTB renderer."
                )
            )
        }
        logger().debug("loadAd() - Exit")
    }

    override fun onCreativeLoadSuccess() {
        logger().debug("onCreativeLoadSuccess() - Entry")
        // Only on success is revenue data copied from the winning context into the request; on
        // failure only the extra params are copied.
        requestContext?.setRevenueDataFromRtbContext(winningContext)
        invokeAdLoaded()
        logger().debug("onCreativeLoadSuccess() - Exit")
    }

    /**
     * The proxy's error kind is kept, and its message gets the prefix "CreativeLoadFail - ", which
     * also yields "CreativeLoadFail - null" when no message is given.
     */
    override fun onCreativeLoadFailure(error: AdAdapterLoadErrors, errorMessage: String?) {
        logger().debug("onCreativeLoadFailure() - Entry")
        requestContext?.setExtraParamsFromRtbContext(winningContext)
        invokeAdLoadFailed(AdRequestError(error, "CreativeLoadFail - $errorMessage"))
        logger().debug("onCreativeLoadFailure() - Exit")
    }

    override fun getAdView(): View? {
        logger().debug("getAdView() - Entry")
        // Without a winning context, the show failure is reported through the same path the
        // renderer uses, and no view is returned.
        winningContext ?: run {
            onCreativeRenderFailure(AdAdapterShowErrors.OTHER, "WinningContext null")
            return null
        }
        // Passes this adapter as the render callback, then reports the ad as shown before the view
        // goes back to the caller.
        return o7InventoryRendererAdapter!!.getCreativeView(this).also { invokeAdShown() }
            .also { logger().debug("getAdView() - Exit") }
    }

    /**
     * Separate from the invokeAdShown in getAdView: this fires when the renderer confirms the
     * creative actually rendered.
     */
    override fun onCreativeRenderSuccess() {
        logger().debug("onCreativeRenderSuccess() - Entry")
        invokeAdShownCallback()
        logger().debug("onCreativeRenderSuccess() - Exit")
    }

    override fun onCreativeRenderFailure(adapterShowError: AdAdapterShowErrors, errorMessage: String) {
        logger().debug("onCreativeRenderFailure() - Entry")
        invokeAdShowFailed(AdShowError(adapterShowError, errorMessage))
        logger().debug("onCreativeRenderFailure() - Exit")
    }

    /**
     * Render completion is deliberately not forwarded to the base adapter.
     */
    override fun onCreativeRenderCompleted() {
    }

    override fun onCreativeRenderClicked() {
        logger().debug("onCreativeRenderClicked() - Invoked")
        invokeAdClicked()
    }

    override fun onCreativeRenderClosed() {
        logger().debug("onCreativeRenderClosed() - Invoked")
        // Closing the creative is reported as a dismissal, with false passed as the flag.
        invokeAdDismissed(false)
    }

    /**
     * Built anew on each access from the creation context's network name and ad unit id.
     */
    override val filterContext get() = adapterFilterContext {
        providerNetworkName = creationContext.common.adNetworkName
        adUnitId = creationContext.common.adUnit.id
    }

    /**
     * The payload's priceThreshold is the only adapter parameter, under the key kvtT.
     */
    override fun getAdapterParameters() = mapOfNotNull("kvtT" to creationContext.rtb.adapterPayload.priceThreshold)
    
    private fun internalPreload(context: Context, requestContext: RequestContext?): RtbContext {
        logger().debug("internalPreload() - Entry")
        // No bid floor is sent; the impression extension and creative APIs come from the request
        // and are null when there is no request context.
        val parameterProvider = RtbParameterProvider(
            appServices = appServices,
            adNetworkName = adNetworkName,
            isIbaPlacement = creationContext.common.isIba,
            rtbImpressionExtension = requestContext?.rtbImpressionExtension,
            bidFloor = null,
            creativeApis = requestContext?.rtbCreativeApis
        )
        // Always requests the banner dip size from CreativeSizesUtils. The returned context may
        // carry an error rather than a bid, and loadAd checks for that.
        val rtbContext = rtbProxy.preLoad(
            context = context,
            adType = AdTypes.BANNER,
            adNetworkName = adNetworkName,
            adapterPayload = creationContext.rtb.adapterPayload,
            creativeSize = CreativeSizesUtils.getBannerDipSize(),
            rtbAdAdapterId = adProviderId,
            adAdapterFactoryImplementation = creationContext.common.factoryImpl,
            provider = parameterProvider,
            requestContext = requestContext
        )
        // Stored before any error or validity check, so even a failed auction leaves
        // winningContext set.
        winningContext = rtbContext
        // Only a positive price replaces the score. A price of 1.25 sets score to 1.25, while 0.0
        // leaves the earlier score as it was.
        if (rtbContext.price > 0.0) {
            score = rtbContext.price
        }
        logger().debug("internalPreload() - Exit")
        return rtbContext
    }

    /**
     * Returns the same null as the interface default; internalPreload takes creative APIs from the
     * request context, not from here.
     */
    override fun getCreativeApis(): CreativeApi? = null
}
