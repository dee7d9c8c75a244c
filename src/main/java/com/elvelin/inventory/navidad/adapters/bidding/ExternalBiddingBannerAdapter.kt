/*
 * Serves a banner creative from a winning RTB bid through an external banner adapter, using a
 * bidder proxy for the creative, its APIs and impression data. The winning RTB context is resolved
 * once from the request context. It then decides loading, showing, the score, impression tracking
 * and callback parameters. loadAd passes the winning creative to the bidder proxy before the
 * parent load runs. getAdView checks the bid again before returning the parent's view.
 */
package com.elvelin.inventory.navidad.adapters.bidding

import android.app.Activity
import android.view.View
import com.elvelin.inventory.api.adapter.BannerAdProviderProxy
import com.elvelin.inventory.api.adapter.BidderAdProviderProxy
import com.elvelin.inventory.api.adapter.errors.AdAdapterLoadErrors
import com.elvelin.inventory.api.adapter.errors.AdAdapterShowErrors
import com.elvelin.inventory.api.adapter.errors.AdRequestError
import com.elvelin.inventory.api.adapter.errors.AdShowError
import com.elvelin.inventory.api.core.CreativeApi
import com.elvelin.inventory.navidad.AppServices
import com.elvelin.inventory.navidad.adapters.external.ExternalAdapterCommons
import com.elvelin.inventory.navidad.adapters.external.ExternalBannerAdapter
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

internal class ExternalBiddingBannerAdapter(
    creationContext: AdapterCreationContext.Banner,
    appServices: AppServices,
    adAdapterCallbackDispatcher: AdAdapterCallbackDispatcher,
    staticIntegration: Boolean,
    proxy: BannerAdProviderProxy,
    private val bidderProxy: BidderAdProviderProxy,
    private val payload: RtbAdapterPayload,
    private val tracker: ImpressionTracking,
) : ExternalBannerAdapter(creationContext, appServices, adAdapterCallbackDispatcher, staticIntegration, proxy),
    RtbAdAdapter, RtbDataConsumerAdapter {

    /**
     * Lazy caches its first result, null included, so a context that is missing on first read
     * stays missing for the life of the adapter; it also keeps later reads of the creative stable.
     */
    override val winningContext: RtbContext? by lazy {
        requestContext?.getValidRtbContext(this)
    }

    override val rtbBidderPayloadMap: Map<String, RtbBidderPayload>? get() = payload.bidders

    override fun getCreativeApis(): CreativeApi = bidderProxy.creativeApi

    override suspend fun getRtbImpressionExtension(activity: Activity): Map<String, Any?> {
        // Only initialize SDK if required.
        var data: Map<String, Any?> = emptyMap()
        // When the proxy asks for initialization, data is assigned only inside the block passed to
        // initializeAndExecute, so the empty map is returned unless that block runs.
        if (bidderProxy.initializeOnTokenCreation) {
            ExternalAdapterCommons.initializeAndExecute(
                context = activity.applicationContext,
                adapter = proxy,
                adNetwork = adNetworkName,
                data = SdkStateConfigurator.getLegislationData(
                    adNetwork = adNetworkName,
                    isIbaPlacement = ibaPlacement,
                    legalService = appServices.legislationService,
                ),
                legalService = appServices.legislationService,
                callback = callback,
            ) { data = bidderProxy.getRtbImpressionExtensionData(activity) }
        } else {
            data = bidderProxy.getRtbImpressionExtensionData(activity)
        }
        return data
    }

    /**
     * Uses the winning bid's parameters when a winning context exists and otherwise falls back to
     * the parent's parameters.
     */
    override fun getCallbackParameters() = winningContext?.winningBidAdParameters() ?: super.getCallbackParameters()

    override fun invokeLoadedCallback() {
        // Only the first bid of the seat bid is priced: with bids of 1.5 then 0.9 the score
        // becomes 1.5, and with no bids or no context the score is null.
        val price = winningContext?.seatBid?.bid?.firstOrNull()?.price
        score = price
        invokeAdLoaded()
    }

    override fun invokeBidderImpressionCallback() {
        winningContext?.let { tracker.triggerImpressions(it) }
    }

    override fun loadAd(activity: Activity) {
        // A missing bid and a missing creative are both reported as no fill, and the parent load
        // never starts.
        if (winningContext == null || winningContext?.creative == null) {
            callback.adLoadFailed(AdRequestError(AdAdapterLoadErrors.NO_FILL, "HB banner missing load data"))
            return
        }
        // The non-null assertion rests on the check above and on the lazy context not changing
        // between reads.
        bidderProxy.setCreative(winningContext?.creative!!)
        super.loadAd(activity)
    }

    override fun getAdView(): View? {
        // The checks run in a fixed order: an invalid bid, then a missing creative, then expiry,
        // each returning null so the parent view is not produced.
        if (winningContext == null) {
            callback.adShowFailed(AdShowError(AdAdapterShowErrors.AD_NOT_READY, "HB banner bid is not valid."))
            return null
        }
        if (winningContext?.creative == null) {
            callback.adShowFailed(AdShowError(AdAdapterShowErrors.OTHER, "HB banner missing creative."))
            return null
        }

        if (winningContext?.bidExpired() == true) {
            invokeAdShowFailed(
                AdShowError(AdAdapterShowErrors.AD_EXPIRED, "HB banner ad bid expiration reached."),
            )
            return null
        }

        return super.getAdView()
    }

    /**
     * The map holds the threshold key only when the payload has a price threshold and is empty
     * otherwise.
     */
    override fun getAdapterParameters(): Map<String, Any> = HashMap<String, Any>().apply {
        payload.priceThreshold?.let { put("kvtT", it) }
    }
}
