/*
 * An ObjectResolver inspects the ad object, and its extractor is stored on the params either way.
 * The factory returns ResolvedAdNetwork when resolution succeeded and FallbackAdNetwork otherwise.
 */
package p.haeg.adnetwork

import java.lang.ref.WeakReference

class ResolvingAdNetworkFactory: AdNetworkFactory2 {

    override fun createAdNetwork(adNetworkParams: AdNetworkParams): AdNetworkAdapter2 {

        val resolver = ObjectResolver(adNetworkParams)
        resolver.bindAdView(WeakReference(adNetworkParams.adObject))
        adNetworkParams.adExtractor = resolver.getExtractor()

        return if (resolver.isResolved()) {
            ResolvedAdNetwork(adNetworkParams)
        } else {
            FallbackAdNetwork(adNetworkParams)
        }

    }

}
