/*
 * Finds the native ad object to verify and builds its settings. createAdObject chooses by
 * mediator: under ADMOB or GAM it searches the supplied object for an InMobiNative. Under MAX it
 * runs NativeAdHelper.prepare first, and otherwise it uses the supplied object as is.
 * createSettings parses that object with AdDataParser and pairs NativeSettings with an adapter
 * built from the same object and the parsed data.
 */
package p.haeg.adnetwork

import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import com.inmobi.ads.InMobiNative
import java.lang.ref.WeakReference

class InMobiNativeAdapter2(private val adNetworkParams: AdNetworkParams) : AdObjectHolder() {

    private fun getNativeConfig(): InMobiNativeConfig? {
        return ConfigManager.getInstance().getConfig(AdSdk.INMOBI, AdFormat.NATIVE) as? InMobiNativeConfig
    }

    override fun createSettings(): AdResult3 {
        val loader = AdDataParser(adNetworkParams)
        // Parsing has to finish here, because getParsedData is read for the adapter below.
        loader.parseAdContent(WeakReference(ensureAdObject()))
        return AdResult3(
            NativeSettings(),
            NativeInMobiAdapter(
                ensureAdObject(),
                adNetworkParams.getMediatorExtraData(),
                loader.getParsedData()
            )
        )
    }

    override fun reportNativeAd() = null

    override fun getAdNetworkParams() = adNetworkParams

    override fun createAdObject(): Any? {
        return when (adNetworkParams.getMediatorExtraData().getMediatorSdk()) {
            AdSdk.ADMOB, AdSdk.GAM -> getInMobiNativeAd()
            AdSdk.MAX -> getFallbackAd()
            else -> adNetworkParams.getAdObject()
        }
    }

    private fun getInMobiNativeAd(): Any? {
        // Look for the InMobiNative instance inside the ad object unless it already is one
        return if (ClassUtils.hasClass("com.inmobi.ads.InMobiNative")) {
            // An object that already is an InMobiNative is used directly, without searching.
            if (adNetworkParams.getAdObject() is InMobiNative) {
                adNetworkParams.getAdObject()
            } else {
                // Search depth comes from the native config's md and falls back to 0 when the
                // config or value is missing.
                ObjectSearch.findOfType(
                    PlayerType.INMOBI_NATIVE_AD_OBJECT,
                    InMobiNative::class.java,
                    adNetworkParams.getAdObject(),
                    getNativeConfig()?.getNetworkDetails()?.md?.toInt() ?: 0
                )
            }
        } else {
            null
        }
    }

    private fun getFallbackAd(): Any? {
        NativeAdHelper.prepare(adNetworkParams)
        return adNetworkParams.getAdObject()
    }
}
