/*
 * Loads and shows a banner from an RTB bid context through a renderer adapter, and turns the
 * renderer's callbacks into the base banner adapter's lifecycle events. loadAd picks the bid
 * context for this provider and asks rtbProxy to load the creative. This object is passed as the
 * callback, so it later receives success or failure. getAdView then takes the view from the
 * renderer adapter, and cleanupAdapter releases both helpers.
 */
package com.elvelin.inventory.navidad.adapters.rtb.renderers

import android.app.Activity
import android.view.View
import com.elvelin.inventory.api.adapter.errors.AdAdapterLoadErrors
import com.elvelin.inventory.api.adapter.errors.AdAdapterShowErrors
import com.elvelin.inventory.api.adapter.errors.AdRequestError
import com.elvelin.inventory.api.adapter.errors.AdShowError
import com.elvelin.inventory.api.core.CreativeApi
import com.elvelin.inventory.navidad.AppServices
import com.elvelin.inventory.navidad.adapters.rtb.RtbDataConsumerAdapter
import com.elvelin.inventory.navidad.adapters.rtb.RtbProxy
import com.elvelin.inventory.navidad.adapters.rtb.communication.RtbContext
import com.elvelin.inventory.navidad.adapters.rtb.creative.O7InventoryRendererAdapter
import com.elvelin.inventory.navidad.adapters.rtb.creative.RtbCreativeLoadCallback
import com.elvelin.inventory.navidad.adapters.rtb.creative.RtbCreativeRenderCallback
import com.elvelin.inventory.navidad.ads.banners.BannerBaseAdAdapter
import com.elvelin.inventory.navidad.core.adapters.AdapterCreationContext
import com.elvelin.inventory.navidad.core.adapters.dispatcher.AdAdapterCallbackDispatcher
import com.elvelin.inventory.navidad.core.adapters.filters.context.AdapterFilterContext
import com.elvelin.inventory.navidad.core.adapters.filters.context.adapterFilterContext
import com.elvelin.inventory.navidad.core.common.mapOfNotNull
import com.elvelin.inventory.navidad.core.selection.getValidRtbContext
import com.elvelin.inventory.navidad.logging.logger

internal class RtbRendererBannerAdapter(
    creationContext: AdapterCreationContext.Banner,
    appServices: AppServices,
    adAdapterCallbackDispatcher: AdAdapterCallbackDispatcher,
    private var o7InventoryRendererAdapter: O7InventoryRendererAdapter?,
    private val rtbProxy: RtbProxy
) : BannerBaseAdAdapter(creationContext, appServices, adAdapterCallbackDispatcher), RtbDataConsumerAdapter,
    RtbCreativeLoadCallback, RtbCreativeRenderCallback {

    override fun getCreativeApis(): CreativeApi? {
        return null
    }

    override fun cleanupAdapter() {
        logger().debug("cleanupAdapter() - Entry")
        // The proxy is cleaned first, then the renderer adapter. The field is then cleared, so a
        // later loadAd reports OTHER instead of reusing a cleaned-up renderer.
        rtbProxy.cleanup()
        o7InventoryRendererAdapter?.cleanUp()
        o7InventoryRendererAdapter = null
    }

    override fun loadAd(activity: Activity) {
        logger().debug("loadAd() - Entry")

        // Takes the last context whose bidder lists this adProviderId among its rendererIds: if
        // contexts A and B both match, B is used.
        val rtbContext: RtbContext? = requestContext?.rtbContexts?.findLast {
            it.bidder?.rendererIds?.contains(adProviderId) == true
        }

        if (rtbContext != null) {
            // Only a positive price overrides the score. A price of 1.5 sets score to 1.5, while
            // 0.0 or a negative price leaves the inherited score unchanged.
            if (rtbContext.price > 0.0) {
                score = rtbContext.price
            }
            if (o7InventoryRendererAdapter != null) {
                rtbProxy.loadCreative(o7InventoryRendererAdapter!!, rtbContext, activity, this)
            } else {
                logger().debug("Load failed for $adProviderId and network: $adNetworkName")
                invokeAdLoadFailed(AdRequestError(AdAdapterLoadErrors.OTHER, "O7InventoryRendererAdapter already cleaned up"))
            }
        } else {
            logger().debug("Load failed for $adProviderId and network: $adNetworkName")
            // A missing bid context is reported as NO_FILL, which keeps it apart from the OTHER
            // error used when the renderer was already cleaned up.
            invokeAdLoadFailed(AdRequestError(AdAdapterLoadErrors.NO_FILL, "Failed to load ad for RTB renderer."))
        }
        logger().debug("loadAd() - Exit")
    }

    override fun onCreativeLoadSuccess() {
        logger().debug("onCreativeLoadSuccess() - Entry")
        // Revenue data comes from the bid context that getValidRtbContext picks for this adapter,
        // and it is stored before invokeAdLoaded fires. With no requestContext, only the loaded
        // event is sent.
        requestContext?.let { it.setRevenueDataFromRtbContext(it.getValidRtbContext(this)) }
        invokeAdLoaded()
        logger().debug("onCreativeLoadSuccess() - Exit")
    }

    override fun onCreativeLoadFailure(error: AdAdapterLoadErrors, errorMessage: String?) {
        logger().debug("onCreativeLoadFailure() - Entry")
        invokeAdLoadFailed(AdRequestError(error, "CreativeLoadFail - $errorMessage"))
        logger().debug("onCreativeLoadFailure() - Exit")
    }

    override fun getAdView(): View? {
        logger().debug("getAdView() - Entry")
        // Requires the renderer adapter to still be set, so this must not be called after
        // cleanupAdapter.
        val creativeView = o7InventoryRendererAdapter!!.getCreativeView(this)
        // invokeAdShown fires as soon as the view is handed out, whereas invokeAdShownCallback
        // waits for onCreativeRenderSuccess.
        invokeAdShown()
        logger().debug("getAdView() - Exit")
        return creativeView
    }

    override fun onCreativeRenderSuccess() {
        invokeAdShownCallback()
    }

    override fun onCreativeRenderFailure(
        adapterShowError: AdAdapterShowErrors,
        errorMessage: String
    ) {
        invokeAdShowFailed(AdShowError(adapterShowError, errorMessage))
    }

    override fun onCreativeRenderClicked() {
        logger().debug("onCreativeRenderClicked() - Invoked")
        invokeAdClicked()
    }

    override fun onCreativeRenderClosed() {
        logger().debug("onCreativeRenderClosed() - Invoked")
        invokeAdDismissed(false)
    }

    override fun onCreativeRenderCompleted() {
        /* no-op */
    }

    override fun onCreativeRenderExpanded() {
        logger().debug("onCreativeRenderExpanded() - Invoked")
        invokeAdExpanded()
    }

    override fun onCreativeRenderCollapsed() {
        logger().debug("onCreativeRenderCollapsed() - Invoked")
        invokeAdCollapsed()
    }

    override val filterContext: AdapterFilterContext get() {
        return adapterFilterContext {
            providerNetworkName = creationContext.common.adNetworkName
            adUnitId = creationContext.common.adUnit.id
        }
    }

    override fun getCallbackParameters(): Map<String, String> {
        // Uses the winning bid's parameters when the request context, its rtbContext and those
        // parameters are all present; otherwise it uses the base adapter's parameters.
        return requestContext?.rtbContext?.winningBidAdParameters() ?: super.getCallbackParameters()
    }

    override fun getAdapterParameters(): Map<String, Any> {
        // Exposes the price threshold from the creation context's RTB adapter payload under the
        // key kvtT.
        return mapOfNotNull(
            "kvtT" to creationContext.rtb.adapterPayload.priceThreshold
        )
    }
}
