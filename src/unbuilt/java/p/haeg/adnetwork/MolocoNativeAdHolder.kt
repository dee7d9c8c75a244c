/*
 * Supplies settings and the ad object for a Moloco native ad. Under MAX mediation, createAdObject
 * searches the given ad object for a Moloco NativeAd and records its creative key along the way.
 * Under any other mediator it returns the given ad object unchanged. createSettings wraps the ad
 * view weakly inside the network adapter, and no ad handler is created.
 */
package p.haeg.adnetwork

import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import com.moloco.sdk.publisher.NativeAd
import java.lang.ref.WeakReference

internal class MolocoNativeAdHolder(
    override val adNetworkParams: AdNetworkParams
) : AdObjectHolder() {
    override fun createSettings(): AdSettings {
        val weakRefHolder = WeakRefHolder().apply {
            setReference(WeakReference(adNetworkParams.getAdView()))
        }
        return AdSettings(
            AdResultItem(),
            AdNetworkAdapter(adNetworkParams.getMediatorExtraData(), weakRefHolder)
        )
    }

    private fun findNativeAdapter(): MolocoNativeAdapterProvider? {
        return ConfigManager.getInstance()
            .getOptionalAdNetworkAdapter(AdSdk.MOLOCO, AdFormat.NATIVE) as? MolocoNativeAdapterProvider
    }

    private fun loadMolocoNativeAd(): NativeAd? {
        // Returns null before touching the creative key when the Moloco class is absent at
        // runtime.
        if (!ClassUtils.isClassAvailable("com.moloco.sdk.publisher.NativeAd")) return null

        // The key and its found flag are always written together, either as a key with true or as
        // null with false, so values from an earlier object never linger.
        AdObjectUtils.extractCreativeKey(adNetworkParams.getAdObject())
            ?.let {
                adNetworkParams.setCreativeKey(it)
                adNetworkParams.setCreativeKeyFound(true)
            }
            ?: run {
                adNetworkParams.setCreativeKey(null)
                adNetworkParams.setCreativeKeyFound(false)
            }

        // The search depth comes from the configured Moloco native adapter's details and defaults
        // to 2 when no adapter or details exist.
        return ObjectSearch.findOfType(
            ObjectSearchKey.MOLOCO_NATIVE_OBJECT,
            NativeAd::class.java,
            adNetworkParams.getAdObject(),
            findNativeAdapter()?.getConfigDetails()?.getMd() ?: 2
        )
    }

    override fun createAdObject(): Any? {
        return when (adNetworkParams.getMediatorExtraData().mediatorSdk) {
            AdSdk.MAX -> loadMolocoNativeAd()
            else -> adNetworkParams.getAdObject()
        }
    }

    override fun createAdHandler(): Nothing? {
        return null
    }
}
