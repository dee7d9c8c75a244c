/*
 * Adapts an RTB renderer to the rewarded ad flow: it passes itself to the RtbProxy as the load and
 * render callback and turns those callbacks into base adapter events. `loadAd` picks a matching
 * RTB context, may set the score from its price and asks the proxy to load the creative; the load
 * callbacks then report loaded or failed. `showAd` checks bid expiry, reports the ad shown and
 * asks the proxy to render. The render callbacks map to shown, failed, clicked, dismissed and
 * completed. `cleanupAdapter` nulls the renderer, so a later `loadAd` fails with OTHER.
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
import com.elvelin.inventory.navidad.ads.rewarded.RewardedBaseAdAdapter
import com.elvelin.inventory.navidad.core.adapters.AdapterCreationContext
import com.elvelin.inventory.navidad.core.adapters.dispatcher.AdAdapterCallbackDispatcher
import com.elvelin.inventory.navidad.core.common.mapOfNotNull
import com.elvelin.inventory.navidad.core.selection.getValidRtbContext
import com.elvelin.inventory.navidad.logging.logger

internal class RtbRendererRewardedAdapter(
    creationContext: AdapterCreationContext,
    appServices: AppServices,
    adAdapterCallbackDispatcher: AdAdapterCallbackDispatcher,
    private var o7InventoryRendererAdapter: O7InventoryRendererAdapter?,
    private val rtbProxy: RtbProxy,
) : RewardedBaseAdAdapter(creationContext, appServices, adAdapterCallbackDispatcher),
    RtbCreativeLoadCallback,
    RtbDataConsumerAdapter,
    RtbCreativeRenderCallback {

    /**
     * Read only by `getAdapterParameters`.
     */
    private val adapterPayload = creationContext.rtb.adapterPayload

    override fun cleanupAdapter() {
        logger().debug("cleanupAdapter() - Entry")
        rtbProxy.cleanup()
        o7InventoryRendererAdapter?.cleanUp()
        // Dropping the reference is what makes `loadAd` report the "already cleaned up" error
        // afterwards.
        o7InventoryRendererAdapter = null
    }

    override fun loadAd(activity: Activity) {
        logger().debug("loadAd() - Entry")
        // Take the last RTB context whose bidder lists this renderer
        val validRtbContext: RtbContext? = requestContext?.rtbContexts?.findLast {
            // A null bidder or null renderer list fails the `== true` test. If contexts A and B
            // both list this renderer, B is used.
            it.bidder?.rendererIds?.contains(adProviderId) == true
        }

        if (validRtbContext != null) {
            // A price of 0.0 or below leaves the inherited score unchanged; a price of 1.5 sets
            // the score to 1.5.
            if(validRtbContext.price > 0.0) {
                score = validRtbContext.price
            }

            o7InventoryRendererAdapter?.let {
                // The result arrives later through `onCreativeLoadSuccess` or
                // `onCreativeLoadFailure`, not from this call.
                rtbProxy.loadCreative(it, validRtbContext, activity, this)
            } ?: run {
                logger().debug("Load failed for $adProviderId and network: $adNetworkName")
                invokeAdLoadFailed(
                    AdRequestError(
                        adAdapterLoadError = AdAdapterLoadErrors.OTHER,
                        errorMessage = "O7InventoryRendererAdapter already cleaned up",
                    ),
                )
            }
        } else {
            logger().debug("Load failed for $adProviderId and network: $adNetworkName")
            // No context lists this renderer, so the load is reported as NO_FILL rather than
            // OTHER.
            invokeAdLoadFailed(
                AdRequestError(
                    adAdapterLoadError = AdAdapterLoadErrors.NO_FILL,
                    errorMessage = "Failed to load ad for RTB renderer.",
                ),
            )
        }
        logger().debug("loadAd() - Exit")
    }

    override fun onCreativeLoadSuccess() {
        logger().debug("onCreativeLoadSuccess() - Entry")
        // With no request context, revenue data is skipped but the load is still reported.
        requestContext?.apply {
            // Revenue data is set before the load is reported
            setRevenueDataFromRtbContext(getValidRtbContext(this@RtbRendererRewardedAdapter))
        }
        invokeAdLoaded()
        logger().debug("onCreativeLoadSuccess() - Exit")
    }

    override fun onCreativeLoadFailure(error: AdAdapterLoadErrors, errorMessage: String?) {
        logger().debug("onCreativeLoadFailure() - Entry")
        // A null message is rendered by the string template as "CreativeLoadFail - null".
        invokeAdLoadFailed(
            AdRequestError(
                adAdapterLoadError = error,
                errorMessage = "CreativeLoadFail - $errorMessage",
            ),
        )
        logger().debug("onCreativeLoadFailure() - Exit")
    }

    override fun showAd(activity: Activity) {
        logger().debug("showAd() - Entry")
        // The check uses `rtbContext`, not the context picked in `loadAd`. A null context skips
        // the check.
        if (requestContext?.rtbContext?.bidExpired() == true) {
            invokeAdShowFailed(
                AdShowError(
                    adAdapterShowErrors = AdAdapterShowErrors.AD_EXPIRED,
                    errorMessage = "RtbRenderer Rewarded ad bid expiration reached",
                ),
            )
            // Returning here means an expired bid never reaches the proxy for rendering.
            return
        }
        // This is reported before rendering starts. `onCreativeRenderSuccess` later reports the
        // separate shown callback.
        invokeAdShown()
        rtbProxy.renderCreative(o7InventoryRendererAdapter!!, this)
        logger().debug("showAd() - Exit")
    }

    override fun onCreativeRenderSuccess() {
        logger().debug("onCreativeRenderSuccess() - Entry")
        invokeAdShownCallback()
        logger().debug("onCreativeRenderSuccess() - Exit")
    }

    override fun onCreativeRenderFailure(
        adapterShowError: AdAdapterShowErrors,
        errorMessage: String,
    ) {
        logger().debug("onCreativeRenderFailure() - Entry")
        invokeAdShowFailed(
            AdShowError(
                adAdapterShowErrors = adapterShowError,
                errorMessage = errorMessage,
            ),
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
        // Closing the rendered creative both dismisses the ad and asks the base adapter to clean
        // up.
        invokeAdDismissed(shouldCleanup = true)
        logger().debug("onCreativeRenderClosed() - Exit")
    }

    override fun onCreativeRenderCompleted() {
        logger().debug("onCreativeRenderCompleted() - Entry")
        invokeAdCompleted()
        logger().debug("onCreativeRenderCompleted() - Exit")
    }

    /**
     * Winning-bid parameters take precedence; the base parameters are used only when the request
     * context, its RTB context or those parameters are null.
     */
    override fun getCallbackParameters(): Map<String, String> =
        requestContext?.rtbContext?.winningBidAdParameters()
            ?: super<RewardedBaseAdAdapter>.getCallbackParameters()

    override fun getAdapterParameters(): Map<String, Any> =
        mapOfNotNull(
            "kvtT" to adapterPayload.priceThreshold,
        )

    /**
     * This adapter reports no creative APIs.
     */
    override fun getCreativeApis(): CreativeApi? {
        return null
    }
}
