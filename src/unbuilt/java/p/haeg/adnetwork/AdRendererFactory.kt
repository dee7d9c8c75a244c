/*
 * Parses the ad in params into an extractor and stores it on params. The adapter is then chosen by
 * data type: InMobiBannerAdapter for JSON, and DefaultAdRenderer otherwise, including when the
 * extractor is null.
 */
package p.haeg.adnetwork

import com.mibefen.sdk.engine.adformat.AdDataType
import java.lang.ref.WeakReference

class AdRendererFactory : AdNetworkFactory2 {
    override fun createAdNetwork(adNetworkParams: AdNetworkParams): AdNetworkAdapter2 {
        val adExtractor = AdDataParser(adNetworkParams).apply {
            setAdReference(WeakReference(adNetworkParams.ad))
        }.createExtractor()
        return adNetworkParams.apply {
            setAdExtractor(adExtractor)
        }.let {
            if (adExtractor?.getDataType() == AdDataType.JSON) {
                InMobiBannerAdapter(it)
            } else {
                DefaultAdRenderer(it)
            }
        }
    }
}
