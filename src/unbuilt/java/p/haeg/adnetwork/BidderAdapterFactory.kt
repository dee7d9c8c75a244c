/*
 * Builds a bidder-backed extractor for an in-app-bidding ad, stores it on the params and points it
 * at the resolved ad source. The Prebid adapter it returns depends on the mode that extractor
 * reports: video, native, or display as the fallback.
 */
package p.haeg.adnetwork

import java.lang.ref.WeakReference

class BidderAdapterFactory(private val bidderUuid: String) : AdResponse {

    override fun createAdapter(adNetworkParams: AdNetworkParams): AdNetworkAdapter2? {
        // Returns null when the ad has no in-app-bidding data or its source cannot be resolved.
        adNetworkParams.inAppBidding ?: return null
        val source =
            AdSourceHolder.resolve(adNetworkParams) ?: return null
        val adapter = BidderAdapter(adNetworkParams, bidderUuid)
        adNetworkParams.setAdExtractor(adapter)
        adapter.setAdView(WeakReference<Any>(source))
        // Video is checked before native, so an extractor that reports both modes gets the banner
        // adapter.
        return when {
            adapter.isVideoMode() -> {
                PrebidBannerAdapter2(adNetworkParams)
            }

            adapter.isNativeMode() -> {
                PrebidNativeAdapter2(adNetworkParams)
            }

            else -> {
                PrebidDisplayAdapter2(adNetworkParams)
            }
        }
    }
}
