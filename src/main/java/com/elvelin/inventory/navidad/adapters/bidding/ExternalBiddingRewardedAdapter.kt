/*
 * Serves a header-bidding win through an external SDK as a rewarded ad. It takes the winning RTB
 * context, hands its creative to the bidder proxy, then lets the inherited rewarded adapter do the
 * actual load and show. Before delegating, loadAd and showAd validate the winning context and
 * report failures through the callback. The winning context is resolved lazily once, so every
 * later check sees the same bid.
 */
package com.elvelin.inventory.navidad.adapters.bidding

import android.app.Activity
import com.elvelin.inventory.api.adapter.BidderAdProviderProxy
import com.elvelin.inventory.api.adapter.FullpageAdProviderProxy
import com.elvelin.inventory.api.adapter.errors.AdAdapterLoadErrors
import com.elvelin.inventory.api.adapter.errors.AdAdapterShowErrors
import com.elvelin.inventory.api.adapter.errors.AdRequestError
import com.elvelin.inventory.api.adapter.errors.AdShowError
import com.elvelin.inventory.api.core.CreativeApi
import com.elvelin.inventory.navidad.AppServices
import com.elvelin.inventory.navidad.adapters.external.ExternalAdapterCommons
import com.elvelin.inventory.navidad.adapters.external.ExternalRewardedAdapter
import com.elvelin.inventory.navidad.adapters.external.SdkStateConfigurator
import com.elvelin.inventory.navidad.adapters.rtb.RtbAdAdapter
import com.elvelin.inventory.navidad.adapters.rtb.RtbDataConsumerAdapter
import com.elvelin.inventory.navidad.adapters.rtb.communication.RtbContext
import com.elvelin.inventory.navidad.adapters.rtb.creative.ImpressionTracking
import com.elvelin.inventory.navidad.adapters.rtb.payloads.RtbAdapterPayload
import com.elvelin.inventory.navidad.adapters.rtb.payloads.RtbBidderPayload
import com.elvelin.inventory.navidad.core.adapters.AdapterCreationContext
import com.elvelin.inventory.navidad.core.adapters.dispatcher.AdAdapterCallbackDispatcher
import com.elvelin.inventory.navidad.core.selection.getValidRtbContext

internal class ExternalBiddingRewardedAdapter constructor(
    creationContext: AdapterCreationContext,
    appServices: AppServices,
    adAdapterCallbackDispatcher: AdAdapterCallbackDispatcher,
    staticIntegration: Boolean,
    proxy: FullpageAdProviderProxy,
    private val bidderProxy: BidderAdProviderProxy,
    private val tracker: ImpressionTracking
) : RtbAdAdapter,
    RtbDataConsumerAdapter,
    ExternalRewardedAdapter(
        creationContext = creationContext,
        appServices = appServices,
        adAdapterCallbackDispatcher = adAdapterCallbackDispatcher,
        staticIntegration = staticIntegration,
        proxy = proxy
    ) {

    override val rtbBidderPayloadMap: Map<String, RtbBidderPayload>?
        get() = payload.bidders

    override fun getCreativeApis(): CreativeApi {
            return bidderProxy.creativeApi
        }

    /**
     * When the bidder proxy asks for initialization on token creation, data is only filled inside
     * the initializeAndExecute completion block, so the empty map is returned unless that block
     * has run by the time the call returns.
     */
    override suspend fun getRtbImpressionExtension(activity: Activity): Map<String, Any?> {
        var data: Map<String, Any?> = emptyMap()

        if (bidderProxy.initializeOnTokenCreation) {
            ExternalAdapterCommons.initializeAndExecute(
                activity.applicationContext,
                this.proxy,
                this.adNetworkName,
                SdkStateConfigurator.getLegislationData(
                    this.adNetworkName,
                    this.ibaPlacement,
                    appServices.legislationService
                ),
                appServices.legislationService,
                this.callback
            ) {
                data = bidderProxy.getRtbImpressionExtensionData(activity)
            }
        } else {
            data = bidderProxy.getRtbImpressionExtensionData(activity)
        }

        return data
    }

    /**
     * Parameters of the winning bid take precedence; the inherited parameters are used only when
     * there is no winning context or it yields null.
     */
    override fun getCallbackParameters(): Map<String, String> {
            return winningContext?.winningBidAdParameters()
                ?: super.getCallbackParameters()
        }

    override fun invokeLoadedCallback() {
        // Takes the price of the first bid only; with no winning context, no seat bid or an empty
        // bid list, score is set to null.
        val price = winningContext?.seatBid?.bid?.firstOrNull()?.price
        score = price

        invokeAdLoaded()
    }

    /**
     * With no winning context no impressions are triggered and nothing is reported.
     */
    override fun invokeBidderImpressionCallback() {
        winningContext?.let {
            tracker.triggerImpressions(it)
        }
    }

    override fun loadAd(activity: Activity) {
        // A missing context or creative is reported as NO_FILL, and super.loadAd is not reached,
        // so the external SDK never loads without a creative.
        if (winningContext?.creative == null) {
            callback.adLoadFailed(
                error = AdRequestError(
                    adAdapterLoadError = AdAdapterLoadErrors.NO_FILL,
                    errorMessage = "HB rewarded missing load data"
                )
            )
            return
        }

        // The non-null assertion holds because the lazy context cannot change after the check
        // above.
        bidderProxy.setCreative(winningContext?.creative!!)
        super.loadAd(activity)
    }

    override fun showAd(activity: Activity) {
        // Checks run in a fixed order: no context gives AD_NOT_READY, no creative gives OTHER, an
        // expired bid gives AD_EXPIRED, and only a bid passing all three reaches super.showAd.
        if (winningContext == null) {
            callback.adShowFailed(
                error = AdShowError(
                    adAdapterShowErrors = AdAdapterShowErrors.AD_NOT_READY,
                    errorMessage = "HB rewarded bid is not valid."
                )
            )
            return
        }

        if (winningContext?.creative == null) {
            callback.adShowFailed(
                error = AdShowError(
                    adAdapterShowErrors = AdAdapterShowErrors.OTHER,
                    errorMessage = "HB rewarded missing creative."
                )
            )
            return
        }

        when {
            // Expiry is reported through invokeAdShowFailed rather than callback.adShowFailed like
            // the two checks above.
            winningContext?.bidExpired() == true -> {
                invokeAdShowFailed(
                    adShowError = AdShowError(
                        adAdapterShowErrors = AdAdapterShowErrors.AD_EXPIRED,
                        errorMessage = "HB rewarded ad bid expiration reached."
                    )
                )
                return
            }
        }

        super.showAd(activity)
    }

    override fun getAdapterParameters(): Map<String, Any> {
            val parameters = HashMap<String, Any>()

            // A threshold of 5 becomes kvtT = 5.0; with no threshold the returned map is empty.
            payload.priceThreshold?.let {
                parameters["kvtT"] = it.toDouble()
            }

            return parameters
        }

    /**
     * Read by rtbBidderPayloadMap and getAdapterParameters, both of which run only after
     * construction has set it.
     */
    private val payload: RtbAdapterPayload = creationContext.rtb.adapterPayload
    /**
     * Computed on first access; a null requestContext makes it null, which loadAd and showAd turn
     * into failures.
     */
    override val winningContext: RtbContext? by lazy { requestContext?.getValidRtbContext(this) }
}
