/*
 * Sends a MAX native ad through the native-network pipeline. processAd wraps the ad's creative id,
 * unit id, network name and extras in mediator data, picks an adapter class name and passes them
 * to markToProcessRequest. Unless the network data is then reported corrupted, it copies the
 * listener, handler and params from the network adapter's result into this instance.
 */
package p.haeg.adnetwork

import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import com.applovin.mediation.MaxAd
import org.json.JSONObject

class MaxNativeAdapter(
    mediationParams: MediationParams
) : BaseNativeNetwork<MaxAd>(mediationParams, AdFormat.NATIVE) {

    override fun createRequestData(nativeAd: MaxAd, extractedData: JSONObject?): AdRequestData {
        return AdRequestData(nativeAd.adUnitId, adParams.getNetworkName())
    }

    override fun findNativeView(): Any? {
        return null
    }

    override fun processAd(nativeAd: MaxAd) {
        val extra = MediatorExtraData(
            AdSdk.MAX,
            nativeAd,
            AdFormat.NATIVE,
            nativeAd.adUnitId
        )

        extra.setCreativeId(nativeAd.creativeId)
        extra.setAdUnitId(nativeAd.adUnitId)

        extra.setNetworkName(AdObjectUtils.extractNetworkName(nativeAd))
        extra.setExtras(AdObjectUtils.extractExtras(nativeAd))

        // with in-app bidding the adapter class name is taken from the extras first
        val adapterClassName: String = inAppBidding?.let {
            extra.getExtras()
                ?.getString("adapter_class")
                ?: AdObjectUtils.extractAdapterName(nativeAd)
        } ?: AdObjectUtils.extractAdapterName(nativeAd)

        markToProcessRequest(nativeAd, extra, adapterClassName)

        // Returning here leaves the previous listener, handler and params in place.
        if (isNetworkNativeDataCorrupted(networkAdapter, adapterClassName)) return

        networkAdapter?.getAdResult()?.let {
            adListener = it.getHandler()?.getListener()
            adHandler = it.getHandler()
            adParams = it.getParams()
        }
    }
}
