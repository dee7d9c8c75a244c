/*
 * Banner adapter for one ad SDK. It builds its base adapter from a factory configured with banner
 * format and the mediator's SDK and unit id. It then loads its banner config and runs setup on the
 * ad object. When the ad view is ready, it creates a banner ad handler from the event bus, scope
 * and that config.
 */
package p.haeg.adnetwork

import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat

class AmazonBannerAdapter(adNetworkParams: AdNetworkParams) : BaseAdNetworkAdapter(
    adNetworkParams, AdMobAdapterFactory(
        FeaturesParams(
            adNetworkParams.eventBus, adNetworkParams.coroutineScope,
            AdSdk.AMAZON, emptyList(), AdFormat.BANNER,
            adNetworkParams.mediatorExtraData.mediatorSdk,
            adNetworkParams.mediatorExtraData.adUnitId,
            AdMobRequestOptions()
        )
    ), false
) {

    private lateinit var config: AmazonBannerConfig

    init {
        // Loaded before setup because onAdViewReady reads the lateinit config and would throw if
        // it were still unset.
        loadBannerConfig()
        setup(adNetworkParams.adObject, adNetworkParams.mediatorExtraData, null, ContentLogger())
    }

    fun loadBannerConfig() {
        config =
            ConfigManager.getInstance().getConfig(AdSdk.AMAZON, AdFormat.BANNER) as AmazonBannerConfig
    }

    override fun onAdViewReady(adObject: Any?, extras: MediatorExtraData) {
        adHandler = AmazonBannerAdHandler(
            extras, adNetworkParams.adObject, eventBus,
            adNetworkParams.coroutineScope, config
        )
    }


}
