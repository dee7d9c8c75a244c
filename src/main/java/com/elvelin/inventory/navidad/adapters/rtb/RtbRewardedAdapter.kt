/*
 * Loads and shows a rewarded ad whose creative comes from a real-time bid, using rtbProxy to pick
 * the bid and to load and render the creative through the renderer adapter. loadAd takes a bid
 * already attached to the request context, or else runs its own preload on a background task and
 * checks the result on the main thread. winningContext is the shared state: loadAd or
 * internalPreload sets it, and showAd and the creative-load callbacks read it. Load and render
 * outcomes come back through the callback methods, which turn them into the base adapter's invoke
 * events. After cleanupAdapter the renderer is null, so later loads fail.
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
import com.elvelin.inventory.navidad.ads.rewarded.RewardedBaseAdAdapter
import com.elvelin.inventory.navidad.core.adapters.AdapterCreationContext
import com.elvelin.inventory.navidad.core.adapters.dispatcher.AdAdapterCallbackDispatcher
import com.elvelin.inventory.navidad.core.adapters.filters.context.AdapterFilterContext
import com.elvelin.inventory.navidad.core.adapters.filters.context.adapterFilterContext
import com.elvelin.inventory.navidad.core.common.mapOfNotNull
import com.elvelin.inventory.navidad.core.selection.RequestContext
import com.elvelin.inventory.navidad.core.selection.isRtbBidValid
import com.elvelin.inventory.navidad.logging.logger

internal class RtbRewardedAdapter(
    creationContext: AdapterCreationContext,
    appServices: AppServices,
    adAdapterCallbackDispatcher: AdAdapterCallbackDispatcher,
    private var o7InventoryRendererAdapter: O7InventoryRendererAdapter?,
    private val rtbProxy: RtbProxy
) : RewardedBaseAdAdapter(
    creationContext = creationContext,
    appServices = appServices,
    adAdapterCallbackDispatcher = adAdapterCallbackDispatcher
), RtbAdAdapter,
    RtbCreativeLoadCallback,
    RtbDataConsumerAdapter,
    RtbCreativeRenderCallback {

    /**
     * The bid chosen for this adapter. Only this class writes it: either the match found in
     * loadAd, which may be null, or the result of internalPreload.
     */
    override var winningContext: RtbContext? = null
        private set

    /**
     * The payload supplies the bidder map, the price threshold and the input to preLoad.
     */
    private val adapterPayload: RtbAdapterPayload =
        creationContext.rtb.adapterPayload
    private val adAdapterFactoryImplementation =
        creationContext.common.factoryImpl

    override val rtbBidderPayloadMap: Map<String, RtbBidderPayload>?
        get() = adapterPayload.bidders

    /**
     * Nulling the renderer is what makes later loadAd paths fail with OTHER and "already cleaned
     * up".
     */
    override fun cleanupAdapter() {
        logger().debug("cleanupAdapter() - Entry")
        rtbProxy.cleanup()
        o7InventoryRendererAdapter?.cleanUp()
        o7InventoryRendererAdapter = null
    }

    override fun loadAd(activity: Activity) {
        logger().debug("loadAd() - Entry")
        val requestContext =
            requestContext
        val rtbContexts = requestContext?.rtbContexts
        if (rtbContexts != null) {
            // findLast means the last matching context wins. For example, with contexts A
            // (rendererIds [x, y]) and B (rendererIds [y]) and adProviderId y, B is chosen. A null
            // bidder or null rendererIds counts as no match.
            val winningContext = rtbContexts.findLast {
                it.bidder?.rendererIds?.contains(
                    adProviderId
                ) ?: false
            }
            // Assigned even when no context matched, so an earlier winning context is cleared. A
            // missing match and a missing renderer both end in the OTHER failure below.
            this.winningContext = winningContext
            // se niega realizar la operacion si el o7InventoryRendererAdapter es nullo ya que el adapter fue desloudeado
            if (o7InventoryRendererAdapter != null && winningContext != null) {
                rtbProxy.loadCreative(
                    o7InventoryRendererAdapter!!,
                    winningContext,
                    activity,
                    this
                )
            } else {
                logger().debug("Preload failed for $adProviderId and network: $adNetworkName")
                invokeAdLoadFailed(
                    AdRequestError(
                        AdAdapterLoadErrors.OTHER,
                        "O7InventoryRendererAdapter already cleaned up"
                    )
                )
            }
        } else if (this.winningContext == null) {
            // The preload runs off the main thread. Its result is handled on the main thread,
            // where loadCreative runs and the load callbacks are raised.
            taskExecutorService.executeTask {
                val tempWinningContext =
                    internalPreload(activity, requestContext)
                taskExecutorService.executeTaskOnMainThread {
                    // The checks run in order: preload error, then bid validity for this adapter,
                    // then renderer presence. A preload error gives NO_FILL carrying its message,
                    // code and domain. An invalid bid gives NO_FILL. A missing renderer gives
                    // OTHER.
                    if (tempWinningContext.error == null) {
                        if (tempWinningContext.isRtbBidValid(this)) {
                            // The renderer is checked only after the background preload has
                            // finished, so a cleanup that ran during the preload is caught here.
                            if (o7InventoryRendererAdapter != null) {
                                rtbProxy.loadCreative(
                                    o7InventoryRendererAdapter!!,
                                    tempWinningContext,
                                    activity,
                                    this
                                )
                            } else {
                                logger().debug(
                                    "Preload failed for " + adProviderId + " and network: " +
                                            adNetworkName
                                )
                                invokeAdLoadFailed(
                                    AdRequestError(
                                        AdAdapterLoadErrors.OTHER,
                                        "O7InventoryRendererAdapter already cleaned up"
                                    )
                                )
                            }
                        } else {
                            logger().debug(
                                "Preload failed for " + adProviderId + " and network: " +
                                        adNetworkName
                            )
                            invokeAdLoadFailed(
                                AdRequestError(
                                    AdAdapterLoadErrors.NO_FILL,
                                    "Rtb winning context is null"
                                )
                            )
                        }
                    } else {
                        logger().debug(
                            "Preload failed for " + adProviderId + " and network: " +
                                    adNetworkName
                        )
                        invokeAdLoadFailed(
                            AdRequestError(
                                AdAdapterLoadErrors.NO_FILL,
                                tempWinningContext.error?.errorMessage,
                                tempWinningContext.error?.errorCode,
                                tempWinningContext.error?.errorDomain
                            )
                        )
                    }
                }
            }
        } else {
            // A winning context is already held but the request brought no rtbContexts. The load
            // fails with NO_FILL rather than running another preload.
            logger().debug("Preload failed for $adProviderId and network: $adNetworkName")
            invokeAdLoadFailed(
                AdRequestError(
                    AdAdapterLoadErrors.NO_FILL,
                    "Failed to load ad for RTB renderer."
                )
            )
        }
        logger().debug("loadAd() - Exit")
    }

    /**
     * Rebuilt on every access from the network name and the ad unit id.
     */
    override val filterContext: AdapterFilterContext get() {
        return adapterFilterContext {
            providerNetworkName = creationContext.common.adNetworkName
            adUnitId = creationContext.common.adUnit.id
        }
    }

    /**
     * Builds the RTB parameters from the request context and asks the proxy for a rewarded bid
     * sized to the full screen in dips. In loadAd this runs on a background task, so
     * winningContext and score are written off the main thread.
     */
    private fun internalPreload(
        context: Context,
        requestContext: RequestContext?
    ): RtbContext {
        logger().debug("internalPreload() - Entry")
        val rtbParameterProvider = RtbParameterProvider(
            appServices,
            adNetworkName,
            creationContext.common.isIba,
            requestContext?.rtbImpressionExtension,
            null,
            requestContext?.rtbCreativeApis
        )
        val rtbContext = rtbProxy.preLoad(
            context,
            AdTypes.REWARDED,
            adNetworkName,
            adapterPayload,
            CreativeSizesUtils.getFullScreenDipSize(context),
            adProviderId,
            adAdapterFactoryImplementation,
            rtbParameterProvider,
            requestContext
        )
        // Stored before the caller checks error and validity, so a failed or invalid result still
        // counts as held. A later loadAd without rtbContexts then takes the final NO_FILL branch.
        winningContext = rtbContext
        // Only a positive price replaces score. A price of 1.5 sets score to 1.5, while 0 leaves
        // the previous score in place.
        if (rtbContext.price > 0) {
            score = rtbContext.price
        }
        logger().debug("internalPreload() - Exit")
        return rtbContext
    }

    /**
     * Reports the payload's price threshold under the key "kvtT".
     */
    override fun getAdapterParameters(): Map<String, Any> {
        return mapOfNotNull(
            "kvtT" to adapterPayload.priceThreshold
        )
    }

    override fun onCreativeLoadSuccess() {
        logger().debug("onCreativeLoadSuccess() - Entry")
        // Revenue data from the winning context is copied into the request context before the
        // loaded event is raised.
        requestContext?.let {
            it.setRevenueDataFromRtbContext(winningContext)
        }
        invokeAdLoaded()
        logger().debug("onCreativeLoadSuccess() - Exit")
    }

    override fun onCreativeLoadFailure(
        error: AdAdapterLoadErrors,
        errorMessage: String?
    ) {
        logger().debug("onCreativeLoadFailure() - Entry")
        // On failure, extra parameters are copied instead of revenue data. The message gets a
        // prefix, so a null errorMessage becomes "CreativeLoadFail - null".
        requestContext?.setExtraParamsFromRtbContext(winningContext)
        invokeAdLoadFailed(
            AdRequestError(
                error,
                "CreativeLoadFail - $errorMessage"
            )
        )
        logger().debug("onCreativeLoadFailure() - Exit")
    }

    override fun getCreativeApis(): CreativeApi? = null

    override fun showAd(activity: Activity) {
        logger().debug("showAd() - Entry")
        val rtbContext = winningContext
        // A missing bid is reported through the same path as a render failure, with OTHER.
        if (rtbContext == null) {
            onCreativeRenderFailure(
                AdAdapterShowErrors.OTHER,
                "WinningContext null"
            )
            return
        }
        // An expired bid is reported as AD_EXPIRED and nothing is rendered.
        if (rtbContext.bidExpired()) {
            invokeAdShowFailed(
                AdShowError(
                    AdAdapterShowErrors.AD_EXPIRED,
                    "Rtb Interstitial ad bid expiration reached"
                )
            )
            return
        }
        // The shown event is raised before rendering starts. The render outcome arrives later
        // through the render callbacks.
        invokeAdShown()
        rtbProxy.renderCreative(o7InventoryRendererAdapter!!, this)
        logger().debug("showAd() - Exit")
    }

    override fun onCreativeRenderSuccess() {
        logger().debug("onCreativeRenderSuccess() - Entry")
        // Raised on render success, separately from the invokeAdShown already raised in showAd.
        invokeAdShownCallback()
        logger().debug("onCreativeRenderSuccess() - Exit")
    }

    override fun onCreativeRenderFailure(
        adapterShowError: AdAdapterShowErrors,
        errorMessage: String
    ) {
        logger().debug("onCreativeRenderFailure() - Entry")
        // Both showAd's missing-bid case and renderer-reported failures end here with the given
        // error and message.
        invokeAdShowFailed(
            AdShowError(adapterShowError, errorMessage)
        )
        logger().debug("onCreativeRenderFailure() - Exit")
    }

    override fun onCreativeRenderClicked() {
        logger().debug("onCreativeRenderClicked() - Entry")
        invokeAdClicked()
        logger().debug("onCreativeRenderClicked() - Exit")
    }

    override fun onCreativeRenderClosed() {
        logger().debug("onCreativeRenderClosed() - Entry")
        // Every close from the renderer is passed on as a dismissal with true.
        invokeAdDismissed(true)
        logger().debug("onCreativeRenderClosed() - Exit")
    }

    override fun onCreativeRenderCompleted() {
        logger().debug("onCreativeRenderCompleted() - Entry")
        // The renderer's completion signal is passed straight on as the ad-completed event.
        invokeAdCompleted()
        logger().debug("onCreativeRenderCompleted() - Exit")
    }
}
