/*
 * Sets up a myTarget native ad. createSettings pairs a native handler with params holding the ad
 * object, mediator info, callbacks and settings built from the native config. The ad object is
 * taken straight from the params unless the mediator is MAX, AdMob or GAM; in that case a myTarget
 * BaseAd is searched for inside the mediation object. No ad handler is created.
 */
package p.haeg.adnetwork

import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import com.my.target.common.BaseAd

class MyTargetNativeNetwork(
    private val adNetworkParams: AdNetworkParams
) : AdNetworkAdapter() {

    override fun getAdNetworkParams(): AdNetworkParams = adNetworkParams

    override fun createAdHandler() = null

    /**
     * The config is fetched once, on first use, and cast without a check, so a missing or
     * different config throws at that point.
     */
    private val nativeConfigLazy: Lazy<MyTargetNativeConfig> = lazy {
        ConfigManager.getInstance().getNetworkConfig(AdSdk.MYTARGET, AdFormat.NATIVE) as MyTargetNativeConfig
    }

    fun getNativeConfig(): MyTargetNativeConfig = nativeConfigLazy.value

    override fun createSettings(): AdResult? {
        val adFormat = AdFormat.NATIVE

        return AdResult(
            MyTargetNativeHandler(),
            MyTargetNativeParams(
                ensureAdObject(),
                null,
                adFormat,
                adNetworkParams.getMediatorInfo(),
                MyTargetNativeSettings(
                    adFormat,
                    getNativeConfig()
                ),
                adNetworkParams.getCallbacks()
            )
        )
    }

    override fun createAdObject(): Any? {
        return when (adNetworkParams.getMediatorInfo().getMediatorSdk()) {
            // Native ad object must be extracted from mediation adapter.
            AdSdk.MAX, AdSdk.ADMOB, AdSdk.GAM -> createNativeAdObject()
            else -> adNetworkParams.getAdObject()
        }
    }

    fun createNativeAdObject(): Any? {
        // The class is checked by name before BaseAd::class is touched, and null is returned when
        // it is absent. The search uses the mediation data from the native config.
        return if (ClassUtils.isClassPresent("com.my.target.common.BaseAd")) {
            ObjectSearch.findOfType(
                PlayerType.MYTARGET_NATIVE_AD_OBJECT,
                BaseAd::class.java,
                adNetworkParams.getAdObject(),
                getNativeConfig().getMediationData().md
            )
        } else null

    }
}
