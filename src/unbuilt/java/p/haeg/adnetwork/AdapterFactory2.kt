/*
 * Builds a VungleAdapter only as a probe: it gets the view through a weak reference and stores its
 * ad info in the params. Its isMediatorAdapter answer then picks a mediator or fallback adapter
 * built from the same params.
 */
package p.haeg.adnetwork

import java.lang.ref.WeakReference

class AdapterFactory2 : AdNetworkFactory2 {
    override fun createAdNetwork(adNetworkParams: AdNetworkParams): AdNetworkAdapter2 {
        return VungleAdapter(adNetworkParams).also {
            it.attachAdView(WeakReference(adNetworkParams.adView))
            adNetworkParams.setAdInfo(it.getAdInfo())
        }.let { adapter ->
            if (adapter.isMediatorAdapter()) {
                VungleMediatorAdapter(adNetworkParams)
            } else {
                VungleFallbackAdapter(adNetworkParams)
            }
        }
    }
}
