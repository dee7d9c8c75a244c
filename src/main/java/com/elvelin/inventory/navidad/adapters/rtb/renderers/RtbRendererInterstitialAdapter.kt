/*
 * Loads and shows an interstitial from an RTB bid context through a renderer adapter, and relays
 * the renderer's callbacks to the base interstitial adapter. loadAd selects the bid context for
 * this provider and has rtbProxy load the creative, with this object as the callback. showAd later
 * checks bid expiry and has rtbProxy render the creative. cleanupAdapter releases the proxy and
 * the renderer, so showAd must run before it.
 */
package com.elvelin.inventory.navidad.adapters.rtb.renderers

import android.app.Activity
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
import com.elvelin.inventory.navidad.ads.interstitials.InterstitialBaseAdAdapter
import com.elvelin.inventory.navidad.core.adapters.AdapterCreationContext
import com.elvelin.inventory.navidad.core.adapters.dispatcher.AdAdapterCallbackDispatcher
import com.elvelin.inventory.navidad.core.common.mapOfNotNull
import com.elvelin.inventory.navidad.core.selection.getValidRtbContext
import com.elvelin.inventory.navidad.logging.logger

internal class RtbRendererInterstitialAdapter(
    creationContext: AdapterCreationContext,
    appServices: AppServices,
    adAdapterCallbackDispatcher: AdAdapterCallbackDispatcher,
    private var o7InventoryRendererAdapter: O7InventoryRendererAdapter?,
    private val rtbProxy: RtbProxy
) : InterstitialBaseAdAdapter(creationContext, appServices, adAdapterCallbackDispatcher), RtbDataConsumerAdapter,
    RtbCreativeLoadCallback, RtbCreativeRenderCallback {

    override fun getCreativeApis(): CreativeApi? {
        return null
    }

    override fun cleanupAdapter() {
        logger().debug("cleanupAdapter() - Entry")
        // Cleans the proxy, then the renderer, then clears the field. A later loadAd therefore
        // fails with OTHER rather than touching the cleaned-up renderer.
        rtbProxy.cleanup()
        o7InventoryRendererAdapter?.cleanUp()
        o7InventoryRendererAdapter = null
    }

    /**
     * Read once at construction, so getAdapterParameters reports the payload present when the
     * adapter was created.
     */
    private val adapterPayload = creationContext.rtb.adapterPayload

    override fun loadAd(activity: Activity) {
        logger().debug("loadAd() - Entry")

        // When several contexts list this adProviderId in their bidder's rendererIds, the last one
        // wins. If none match, the load fails with NO_FILL.
        val rtbContext: RtbContext? = requestContext?.rtbContexts?.findLast {
            it.bidder?.rendererIds?.contains(adProviderId) == true
        }

        if (rtbContext != null) {
            // A price of 2.0 becomes the score, while 0.0 or less keeps the score set elsewhere.
            if (rtbContext.price > 0.0) {
                score = rtbContext.price
            }
            if (o7InventoryRendererAdapter != null) {
                rtbProxy.loadCreative(o7InventoryRendererAdapter!!, rtbContext, activity, this)
            } else {
                logger().debug("Load failed for $adProviderId and network: $adNetworkName")
                // OTHER here marks a load attempted after cleanupAdapter cleared the renderer
                // adapter.
                invokeAdLoadFailed(AdRequestError(AdAdapterLoadErrors.OTHER, "O7InventoryRendererAdapter already cleaned up"))
            }
        } else {
            logger().debug("Load failed for $adProviderId and network: $adNetworkName")
            invokeAdLoadFailed(AdRequestError(AdAdapterLoadErrors.NO_FILL, "Failed to load ad for RTB renderer."))
        }
        logger().debug("loadAd() - Exit")
    }

    override fun onCreativeLoadSuccess() {
        logger().debug("onCreativeLoadSuccess() - Entry")
        // Revenue data is set from the bid context chosen for this adapter before the loaded
        // event, so it is in place when invokeAdLoaded runs.
        requestContext?.let { it.setRevenueDataFromRtbContext(it.getValidRtbContext(this)) }
        invokeAdLoaded()
        logger().debug("onCreativeLoadSuccess() - Exit")
    }

    override fun onCreativeLoadFailure(error: AdAdapterLoadErrors, errorMessage: String?) {
        logger().debug("onCreativeLoadFailure() - Entry")
        invokeAdLoadFailed(AdRequestError(error, "CreativeLoadFail - $errorMessage"))
        logger().debug("onCreativeLoadFailure() - Exit")
    }

    override fun showAd(activity: Activity) {
        logger().debug("showAd() - Entry")
        // Checks the request's rtbContext, not the context loadAd found. If either is null, the
        // check is false and the ad is shown.
        if (requestContext?.rtbContext?.bidExpired() == true) {
            invokeAdShowFailed(
                AdShowError(
                    AdAdapterShowErrors.AD_EXPIRED,
                    "RtbRenderer Interstitial ad bid expiration reached"
                )
            )
            // Returning here skips rendering and the exit log.
            return
        } else {
            invokeAdShown() // Shown callback should be invoked when displaying the ad
            // Requires the renderer adapter to be set. The render outcome arrives later through
            // onCreativeRenderSuccess or onCreativeRenderFailure.
            rtbProxy.renderCreative(o7InventoryRendererAdapter!!, this)
        }
        logger().debug("showAd() - Exit")
    }

    override fun onCreativeRenderSuccess() {
        logger().debug("onCreativeRenderSuccess() - Entry")
        // This second shown event follows a successful render, after the one showAd sent.
        invokeAdShownCallback()
        logger().debug("onCreativeRenderSuccess() - Exit")
    }

    override fun onCreativeRenderFailure(
        adapterShowError: AdAdapterShowErrors,
        errorMessage: String
    ) {
        logger().debug("onCreativeRenderFailure() - Entry")
        invokeAdShowFailed(AdShowError(adapterShowError, errorMessage))
        logger().debug("onCreativeRenderFailure() - Exit")
    }

    override fun onCreativeRenderClicked() {
        logger().debug("onCreativeRenderClicked() - Entry")
        invokeAdClicked()
        logger().debug("onCreativeRenderClicked() - Exit")
    }

    override fun onCreativeRenderClosed() {
        logger().debug("onCreativeRenderClosed() - Entry")
        // Interstitial close passes true to invokeAdDismissed, unlike the banner adapter's false.
        invokeAdDismissed(true)
        logger().debug("onCreativeRenderClosed() - Exit")
    }

    override fun onCreativeRenderCompleted() {
        /* no-op */
    }

    override fun getCallbackParameters(): Map<String, String> {
        // Falls back to the base parameters when there is no request context, no rtbContext, or
        // the winning bid yields null.
        return requestContext?.rtbContext?.winningBidAdParameters() ?: super.getCallbackParameters()
    }

    override fun getAdapterParameters(): Map<String, Any> {
        // Publishes the price threshold captured in adapterPayload under the key kvtT.
        return mapOfNotNull(
            "kvtT" to adapterPayload.priceThreshold
        )
    }
}
