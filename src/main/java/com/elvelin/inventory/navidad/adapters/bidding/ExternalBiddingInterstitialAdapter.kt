/*
 * Serves an interstitial ad won through real-time bidding by pairing the external full-page
 * adapter with a bidder proxy. The winning bid context is read from the request context on first
 * access and reused by scoring, impression tracking, callback parameters, load and show. Before
 * bidding, getRtbImpressionExtension supplies the bidder's impression data, first initializing the
 * network SDK when the proxy asks for it. loadAd gives the winning creative to the bidder proxy
 * before the parent load runs, and showAd turns away bad bids before the parent show runs.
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
import com.elvelin.inventory.navidad.adapters.external.ExternalInterstitialAdapter
import com.elvelin.inventory.navidad.adapters.external.SdkStateConfigurator
import com.elvelin.inventory.navidad.adapters.rtb.RtbAdAdapter
import com.elvelin.inventory.navidad.adapters.rtb.RtbDataConsumerAdapter
import com.elvelin.inventory.navidad.adapters.rtb.communication.RtbContext
import com.elvelin.inventory.navidad.adapters.rtb.creative.ImpressionTracking
import com.elvelin.inventory.navidad.adapters.rtb.payloads.RtbBidderPayload
import com.elvelin.inventory.navidad.core.adapters.AdapterCreationContext
import com.elvelin.inventory.navidad.core.adapters.dispatcher.AdAdapterCallbackDispatcher
import com.elvelin.inventory.navidad.core.selection.getValidRtbContext

internal class ExternalBiddingInterstitialAdapter(
    creationContext: AdapterCreationContext,
    appServices: AppServices,
    adAdapterCallbackDispatcher: AdAdapterCallbackDispatcher,
    staticIntegration: Boolean,
    proxy: FullpageAdProviderProxy,
    val bidderProxy: BidderAdProviderProxy,
    private val tracker: ImpressionTracking,
) : ExternalInterstitialAdapter(creationContext, appServices, adAdapterCallbackDispatcher, staticIntegration, proxy),
    RtbAdAdapter, RtbDataConsumerAdapter {

    override fun getCreativeApis(): CreativeApi = bidderProxy.creativeApi

    private val payload = creationContext.rtb.adapterPayload

    /**
     * Kotlin's lazy evaluates once, so the result is cached even if it is null, for example when
     * requestContext is still null at first access.
     */
    private val winningContextLazy = lazy { requestContext?.getValidRtbContext(this) }
    override val winningContext: RtbContext? get() = winningContextLazy.value

    override fun invokeLoadedCallback() {
        // The score is the price of the first bid, or null when there is no winning context or no
        // bid.
        val score = winningContext?.seatBid?.bid?.firstOrNull()?.price
        this.score = score
        invokeAdLoaded()
    }

    override fun invokeBidderImpressionCallback() {
        winningContext?.let { tracker.triggerImpressions(it) }
    }

    override fun getAdapterParameters(): Map<String, Any> =
        hashMapOf<String,Any>().apply{
            // The map stays empty unless a price threshold is set, in which case it holds the
            // single key "kvtT".
            payload.priceThreshold?.let { put("kvtT", it) }
        }

    override fun getCallbackParameters(): Map<String, String> =
        winningContext?.winningBidAdParameters() ?: super.getCallbackParameters()


    override val rtbBidderPayloadMap: Map<String, RtbBidderPayload>?
        get() = payload.bidders

    override suspend fun getRtbImpressionExtension(activity: Activity): Map<String, Any?> {
        // Starts empty, so the caller gets an empty map unless the block passed to
        // initializeAndExecute has assigned it by the time this returns.
        var impressionData = mapOf<String, Any?>()

        // Some bidders need their network SDK initialized before the impression data can be created
        if (bidderProxy.initializeOnTokenCreation) {
            SdkStateConfigurator.getLegislationData(adNetworkName, ibaPlacement, appServices.legislationService).also { legislationData ->
                ExternalAdapterCommons.initializeAndExecute(
                    activity.applicationContext,
                    proxy,
                    adNetworkName,
                    legislationData,
                    appServices.legislationService,
                    callback) {
                    impressionData = bidderProxy.getRtbImpressionExtensionData(activity)
                }
            }
        } else {
            impressionData = bidderProxy.getRtbImpressionExtensionData(activity)
        }

        return impressionData
    }

    override fun loadAd(activity: Activity) {
        // Fails with NO_FILL when either the context or its creative is missing, before the bidder
        // proxy or the parent load is touched.
        winningContext?.creative ?: run {
            callback.adLoadFailed(AdRequestError(AdAdapterLoadErrors.NO_FILL, "HB interstitial missing load data"))
            return
        }
        // The non-null assertion holds because the check above read the same cached lazy value.
        bidderProxy.setCreative(winningContext?.creative!!)
        super.loadAd(activity)
    }

    override fun showAd(activity: Activity) {
            // The checks run in a fixed order: a missing context reports AD_NOT_READY, a missing
            // creative reports OTHER, and an expired bid reports AD_EXPIRED.
            winningContext ?: run {
                callback.adShowFailed(AdShowError(AdAdapterShowErrors.AD_NOT_READY, "HB interstitial bid is not valid."))
                return
            }
            winningContext?.creative ?: run {
                callback.adShowFailed(AdShowError(AdAdapterShowErrors.OTHER, "HB interstitial missing creative."))
                return
            }
            if (winningContext?.bidExpired() == true) {
                // Unlike the two failures above, this one goes through invokeAdShowFailed rather
                // than calling the callback directly.
                invokeAdShowFailed(AdShowError(AdAdapterShowErrors.AD_EXPIRED, "HB interstitial ad bid expiration reached."))
                return
            }
            super.showAd(activity)
    }
}
