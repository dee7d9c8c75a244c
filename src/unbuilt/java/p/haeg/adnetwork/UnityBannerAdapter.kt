/*
 * Supplies the Unity banner ad object for verification. createAdObject returns the raw ad view
 * unless the mediator is MAX. In that case a non-blank string extracted from the view is recorded
 * on the params, and a BannerView is looked up inside the view, with the view itself as the
 * fallback. No settings are created.
 */
package p.haeg.adnetwork

import com.mibefen.sdk.engine.AdSdk
import com.unity3d.services.banners.BannerView

class UnityBannerAdapter(
    private val adParams: AdNetworkParams,
) : AdNetworkAdapter() {

    override fun createAdHandler(): AdNetworkAdapter2 {
        return AdHandlerFactory().create(adNetworkParams)
    }

    override fun createAdObject(): Any? {
        return when (adNetworkParams.mediatorExtraData.mediatorSdk) {
            AdSdk.MAX -> resolveBannerView()
            else -> adNetworkParams.adView
        }
    }

    fun resolveBannerView(): Any? {
        // A null or blank extracted string leaves resolved and extractedValue unchanged.
        AdObjectUtils.extractString(adNetworkParams.adView)
            ?.takeIf { it.isNotBlank() }
            ?.let {
                adNetworkParams.resolved = true
                adNetworkParams.extractedValue = it
            }

        val bannerView = if (ClassUtils.isClassFound("com.unity3d.BannerView"))
            ObjectSearch.findInstance(BannerView::class.java, adNetworkParams.adView, 1) else null

        // When no BannerView is found, the original ad view is returned.
        return bannerView ?: adNetworkParams.adView
    }

    override fun createSettings(): AdResult3? {
        return null
    }

    override fun getAdNetworkParams(): AdNetworkParams {
        return adParams
    }
}
