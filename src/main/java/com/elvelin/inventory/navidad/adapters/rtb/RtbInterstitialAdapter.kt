/*
 * Adapts a real-time-bidding interstitial to the base interstitial adapter. loadAd gets a winning
 * bid context in one of two ways: it picks a matching bid already carried in the request context,
 * or it runs a preload through RtbProxy on a background task. It then asks the renderer adapter to
 * load the creative. Creative load and render outcomes return through the callback methods
 * implemented here, which turn them into the base class's invoke* events. winningContext links
 * these steps, and showAd rejects it when it is missing or expired.
 */
package com.elvelin.inventory.navidad.adapters.rtb

import android.app.Activity
import android.content.Context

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
import com.elvelin.inventory.navidad.adapters.rtb.payloads.RtbAdapterPayload
import com.elvelin.inventory.navidad.adapters.rtb.payloads.RtbBidderPayload
import com.elvelin.inventory.navidad.ads.interstitials.InterstitialBaseAdAdapter
import com.elvelin.inventory.navidad.core.adapters.AdapterCreationContext
import com.elvelin.inventory.navidad.core.adapters.dispatcher.AdAdapterCallbackDispatcher
import com.elvelin.inventory.navidad.core.adapters.filters.context.AdapterFilterContext
import com.elvelin.inventory.navidad.core.adapters.filters.context.adapterFilterContext
import com.elvelin.inventory.navidad.core.common.mapOfNotNull
import com.elvelin.inventory.navidad.core.selection.RequestContext
import com.elvelin.inventory.navidad.core.selection.isRtbBidValid
import com.elvelin.inventory.navidad.logging.logger

/**
 * The renderer adapter is a nullable var so cleanupAdapter can drop it; both load paths read it
 * into a local and fail with OTHER when it is null.
 */
internal class RtbInterstitialAdapter(
    creationContext: AdapterCreationContext,
    appServices: AppServices,
    adAdapterCallbackDispatcher: AdAdapterCallbackDispatcher,
    private var o7InventoryRendererAdapter: O7InventoryRendererAdapter?,
    private val rtbProxy: RtbProxy
) :
    InterstitialBaseAdAdapter(creationContext, appServices, adAdapterCallbackDispatcher),
    RtbAdAdapter,
    RtbDataConsumerAdapter,
    RtbCreativeLoadCallback,
    RtbCreativeRenderCallback {

    /**
     * Taken once from the creation context; it supplies the bidder map, the price threshold and
     * the payload sent with each preload.
     */
    private val adapterPayload: RtbAdapterPayload = creationContext.rtb.adapterPayload
    /**
     * Set from a matching request-context bid or by internalPreload, even when that preload
     * carried an error; the creative callbacks and showAd read it. Once it is non-null, a later
     * loadAd without request-context bids fails instead of preloading again.
     */
    override var winningContext: RtbContext? = null
        private set

    override val rtbBidderPayloadMap: Map<String, RtbBidderPayload>?
        get() = adapterPayload.bidders

    override fun getCreativeApis(): CreativeApi? = null

    override fun cleanupAdapter() {
        logger().debug("cleanupAdapter() - Entry")

        rtbProxy.cleanup()
        o7InventoryRendererAdapter?.cleanUp()
        // With the reference dropped, any later loadAd takes its renderer-missing failure branch.
        o7InventoryRendererAdapter = null
    }

    override fun loadAd(activity: Activity) {
        logger().debug("loadAd() - Entry")

        // A local copy, so the background task below uses the request context as it was when
        // loadAd was called.
        val requestContext = requestContext
        val rtbContexts = requestContext?.rtbContexts
        // Bids already present in the request context skip the network preload entirely;
        // winningContext is set from the matching bid on this path.
        if (!rtbContexts.isNullOrEmpty()) {
            // Bids are already in the request context, pick the last one for this renderer
            val rtbContext = rtbContexts.lastOrNull {
                // The == true comparison counts a missing bidder or renderer-id list as no match.
                // Example: with contexts for renderers X, Y, X and adProviderId X, the third
                // context is chosen.
                it.bidder?.rendererIds?.contains(adProviderId) == true
            }
            val o7Renderer = o7InventoryRendererAdapter
            // A missing renderer and a missing matching bid both end in the OTHER failure below.
            if (o7Renderer != null && rtbContext != null) {
                winningContext = rtbContext
                rtbProxy.loadCreative(o7Renderer, rtbContext, activity, this)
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
            // No bids available yet, run the preload in the background
            taskExecutorService.executeTask {
                // internalPreload runs on the executor's worker thread and also stores its result
                // in winningContext.
                val rtbContext: RtbContext = internalPreload(activity, requestContext)
                // The result is handled back on the main thread, so this path's creative load and
                // every failure callback run there.
                taskExecutorService.executeTaskOnMainThread {
                    if (rtbContext.error == null) {
                        // A preload with no error can still carry a bid that fails isRtbBidValid;
                        // that case is reported as NO_FILL.
                        if (rtbContext.isRtbBidValid(this)) {
                            val o7Renderer = o7InventoryRendererAdapter
                            if (o7Renderer != null) {
                                rtbProxy.loadCreative(o7Renderer, rtbContext, activity, this)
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
                        // The preload error's message, code and domain are passed through, and the
                        // load error is fixed to NO_FILL.
                        invokeAdLoadFailed(
                            AdRequestError(
                                adAdapterLoadError = AdAdapterLoadErrors.NO_FILL,
                                errorMessage = rtbContext.error?.errorMessage,
                                errorCode = rtbContext.error?.errorCode,
                                errorDomain = rtbContext.error?.errorDomain
                            )
                        )
                    }
                }
            }
        } else {
            // Reached when the request context has no bids but winningContext is already set, so
            // no second preload is started.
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

        // Revenue data is copied into the request context before invokeAdLoaded, so it is already
        // recorded when the loaded event fires.
        requestContext?.setRevenueDataFromRtbContext(winningContext)
        invokeAdLoaded()

        logger().debug("onCreativeLoadSuccess() - Exit")
    }

    override fun onCreativeLoadFailure(error: AdAdapterLoadErrors, errorMessage: String?) {
        logger().debug("onCreativeLoadFailure() - Entry")

        // On failure only the bid's extra params are copied, not revenue data; the renderer's
        // error type is kept and its message gets a prefix.
        requestContext?.setExtraParamsFromRtbContext(winningContext)
        invokeAdLoadFailed(
            AdRequestError(error, "CreativeLoadFail - $errorMessage")
        )

        logger().debug("onCreativeLoadFailure() - Exit")
    }

    override fun showAd(activity: Activity) {
        logger().debug("showAd() - Entry")

        val rtbContext = winningContext
        when {
            // A missing bid is reported through the render-failure callback as OTHER; this branch
            // and the expired one return before the exit log.
            rtbContext == null -> {
                onCreativeRenderFailure(
                    AdAdapterShowErrors.OTHER, "WinningContext null"
                )
                return
            }
            // An expired bid fails with AD_EXPIRED without touching the renderer.
            rtbContext.bidExpired() -> {
                invokeAdShowFailed(
                    AdShowError(
                        adAdapterShowErrors = AdAdapterShowErrors.AD_EXPIRED,
                        errorMessage = "Rtb Interstitial ad bid expiration reached"
                    )
                )
                return
            }
            else -> {
                // invokeAdShown fires before rendering starts; the render result arrives later
                // through onCreativeRenderSuccess or onCreativeRenderFailure.
                invokeAdShown()
                rtbProxy.renderCreative(o7InventoryRendererAdapter!!, this)
            }
        }

        logger().debug("showAd() - Exit")
    }

    override fun onCreativeRenderSuccess() {
        logger().debug("onCreativeRenderSuccess() - Entry")

        // Render success maps to the shown callback, which is separate from the invokeAdShown
        // raised in showAd.
        invokeAdShownCallback()

        logger().debug("onCreativeRenderSuccess() - Exit")
    }

    override fun onCreativeRenderFailure(adapterShowError: AdAdapterShowErrors, errorMessage: String) {
        logger().debug("onCreativeRenderFailure() - Entry")

        invokeAdShowFailed(AdShowError(adapterShowError, errorMessage))

        logger().debug("onCreativeRenderFailure() - Exit")
    }

    override fun onCreativeRenderClicked() {
        logger().debug("onCreativeRenderClicked() - Entry")

        invokeAdClicked()

        logger().debug("onCreativeRenderClicked() - Exit")
    }

    override fun onCreativeRenderCompleted() {
        // NA
    }

    override fun onCreativeRenderClosed() {
        logger().debug("onCreativeRenderClosed() - Entry")

        invokeAdDismissed(true)

        logger().debug("onCreativeRenderClosed() - Exit")
    }

    /**
     * Returns only after RtbProxy.preLoad has returned, which is why loadAd calls it from a
     * background task.
     */
    fun internalPreload(
        context: Context,
        requestContext: RequestContext?
    ): RtbContext {
        logger().debug("internalPreload() - Entry")

        // The impression extension and creative APIs come from the request context and are null
        // when there is none.
        val parameterComposer = RtbParameterProvider(
            appServices,
            adNetworkName,
            creationContext.common.isIba,
            requestContext?.rtbImpressionExtension,
            null,
            requestContext?.rtbCreativeApis
        )
        // The creative size is the full-screen size in dip for this context.
        val rtbContext = rtbProxy.preLoad(
            context = context,
            adType = AdTypes.INTERSTITIAL,
            adNetworkName = adNetworkName,
            adapterPayload = adapterPayload,
            creativeSize = CreativeSizesUtils.getFullScreenDipSize(context),
            rtbAdAdapterId = adProviderId,
            adAdapterFactoryImplementation = creationContext.common.factoryImpl,
            provider = parameterComposer,
            requestContext = requestContext
        )
        // Stored before any error check, so winningContext is non-null after every preload,
        // including a failed one.
        winningContext = rtbContext
        rtbContext.run {
            // A positive price becomes the score. For example, price 1.25 sets score to 1.25,
            // while a price of 0.0 or below leaves the score as the bidder set it.
            if (price > 0.0) {
                score = price
            }
        }

        logger().debug("internalPreload() - Exit")

        return rtbContext
    }

    override fun getAdapterParameters(): Map<String, Any> {
        // Exposes the payload's price threshold under the key kvtT.
        return mapOfNotNull(
            "kvtT" to adapterPayload.priceThreshold
        )
    }

    /**
     * Built anew on every read from the creation context's network name and ad unit id.
     */
    override val filterContext: AdapterFilterContext get() {
        return adapterFilterContext {
            providerNetworkName = creationContext.common.adNetworkName
            adUnitId = creationContext.common.adUnit.id
        }
    }
}
