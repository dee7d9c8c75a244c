/*
 * Holds a Vungle banner and picks its ad object by mediator. MAX first stores the extracted
 * identifier on the params and then looks up the banner, AdMob and GAM look up the banner
 * directly, and any other mediator uses the raw ad object. Each call to createAdHandler builds a
 * new VungleAdapterFactory.
 */
package p.haeg.adnetwork

import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import com.vungle.ads.BaseAd

class VungleBannerAdapter(override val adNetworkParams: AdNetworkParams) :
    AdObjectHolder() {

    /**
     * The getter runs the lookup again on every access, and nothing is cached.
     */
    private val vungleBanner: BaseAd?
        get() = VungleAdFinder.find(
            adNetworkParams.adObject,
            AdFormat.BANNER,
            PlayerType.VUNGLE_BANNER_OBJECT
        )

    override fun createAdHandler(): AdNetworkAdapter2 {
        return VungleAdapterFactory()
            .create(adNetworkParams)
    }

    override fun createAdObject(): Any? {
        return when (adNetworkParams.mediatorExtraData.mediatorSdk) {
            AdSdk.MAX -> resolveFallbackAd()
            AdSdk.ADMOB, AdSdk.GAM -> vungleBanner
            else -> adNetworkParams.adObject
        }
    }

    override fun createSettings(): Void? {
        return null
    }

    /**
     * For MAX mediation, stores the identifier extracted from the ad object on the params
     * before resolving the banner.
     */
    private fun resolveFallbackAd(): Any? {
        // When extraction yields null, both fields are reset, so values from an earlier ad do not
        // remain on the shared params.
        AdObjectUtils.extractAdIdentifier(adNetworkParams.adObject)?.let {
            adNetworkParams.isAdIdentifierFound = true
            adNetworkParams.adIdentifier = it
        } ?: run {
            adNetworkParams.isAdIdentifierFound = false
            adNetworkParams.adIdentifier = null
        }
        return vungleBanner
    }
}
