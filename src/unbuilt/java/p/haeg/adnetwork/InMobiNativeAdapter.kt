/*
 * Supplies the native ad object and handler for the InMobi native format. Under MAX mediation the
 * ad object is wrapped and then searched reflectively for an InMobiNative instance, using a value
 * from the INMOBI NATIVE config. Under any other mediator the params' ad object is returned
 * unchanged.
 */
package p.haeg.adnetwork

import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import com.inmobi.ads.InMobiNative

class InMobiNativeAdapter(
    private val adNetworkParams: AdNetworkParams
) : AdNetworkAdapter() {

    override fun createAdHandler(): AdNetworkAdapter2 {
        return InMobiNativeAdapterFactory().createAdapter(adNetworkParams)
    }

    override fun createSettings(): Any? {
        return null
    }

    override fun createAdObject(): Any? =
        when (adNetworkParams.mediatorExtraData.mediatorSdk) {
            AdSdk.MAX -> {
                createNativeObject()
            }

            else -> adNetworkParams.adObject
        }

    private fun getNativeConfig(): InMobiNativeConfig? {
        return ConfigManager.getInstance().getConfig(
            AdSdk.INMOBI,
            AdFormat.NATIVE
        ) as? InMobiNativeConfig
    }

    private fun createNativeObject(): Any? {
        return executeAction {
            InMobiNativeHelper.prepare(adNetworkParams)
            // The wrapped object is written back into the params before the search, so later reads
            // of adObject see the wrapper even when the search is skipped.
            adNetworkParams.adObject = AdObjectWrapper.wrap(adNetworkParams.adObject)
            // The search runs only when the params are enabled and the InMobiNative class can be
            // found; otherwise the wrapped object itself is returned.
            if (adNetworkParams.isEnabled && isClassPresent("com.inmobi.ads.InMobiNative")) findOfType(
                ReflectionId.INMOBI_NATIVE_BANNER_OBJECT,
                InMobiNative::class.java,
                adNetworkParams.adObject,
                getNativeConfig()?.details?.md ?: 0
            ) else adNetworkParams.adObject
        }
    }

    override fun getAdNetworkParams(): AdNetworkParams {
        return adNetworkParams
    }
}
