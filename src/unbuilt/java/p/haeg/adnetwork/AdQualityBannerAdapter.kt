/*
 * Adapts a banner whose winning bid is fetched once, when the object is constructed, from the
 * protocol registered under AdSdk.PREBID_LIFE360. The bid supplies both the WebView returned as
 * the ad object and the content type used to choose a handler. release clears the bid, so later
 * calls return null for both the ad object and the handler.
 */
package p.haeg.adnetwork

import android.webkit.WebView

import com.mibefen.sdk.adapter.AdQualityAdNetworkProperties
import com.mibefen.sdk.adapter.AdQualityAdNetworkProtocol
import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdDataType
import com.mibefen.sdk.engine.adformat.AdFormat

class AdQualityBannerAdapter(
    private val adNetworkParams: AdNetworkParams,
) : AdNetworkAdapter() {

    private var winningBid: AdQualityAdNetworkProperties? = run {
        // When the mediator gave no extras, Unit is passed in their place, so getWinningBid always
        // receives a non-null argument.
        val extras = adNetworkParams.mediatorExtraData.extras ?: Unit
        (AdSdkRegistry.protocols[AdSdk.PREBID_LIFE360] as AdQualityAdNetworkProtocol?)?.getWinningBid(
            adNetworkParams.mediatorExtraData.adUnitId,
            AdFormat.BANNER,
            extras
        )
    }

    override fun release() {
        super.release()
        winningBid = null
    }

    override fun createAdObject(): WebView? {
        return winningBid?.webViewRef
    }

    override fun createAdHandler(): AdNetworkAdapter2? {
        return winningBid?.let {
            // A bid whose content type is UNKNOWN yields no handler, and without any bid the let
            // block is skipped, so null is returned as well.
            if (it.contentType == AdDataType.UNKNOWN) return null
            AdQualityAdapterFactory(it).createAdapter(adNetworkParams)
        }
    }

    override fun createSettings(): Any? {
        return null
    }

    override fun getAdNetworkParams(): AdNetworkParams {
        return adNetworkParams
    }
}
