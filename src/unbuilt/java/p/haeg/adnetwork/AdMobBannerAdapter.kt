/*
 * Verifies AdMob banner ads through the shared verifier base, using a factory that the companion
 * builds from fixed AdMob and banner values plus the mediator SDK and ad unit id. Construction
 * loads the banner config and then binds the initial view. bindAdData wraps a view and its
 * mediator data in a banner session, and extractJson reads that session's ad type and data.
 * finishSession reloads the config after the base teardown.
 */
package p.haeg.adnetwork

import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import org.json.JSONObject

class AdMobBannerAdapter(adNetworkParams: AdNetworkParams) : AbstractAdVerifier(adNetworkParams, createParams(adNetworkParams), true) {

    /**
     * This is declared before the init block, so its null initializer runs first and the config
     * loaded in init is kept.
     */
    private var adMobConfig: AdMobBannerConfig? = null

    private fun loadBannerConfig() {
        // The hard cast requires the config manager to return an AdMobBannerConfig; a null or any
        // other type throws.
        adMobConfig = ConfigManager.instance.getAdNetworkConfig(
            AdSdk.ADMOB,
            AdFormat.BANNER
        ) as AdMobBannerConfig
    }

    override fun bindAdData(adView: Any?, mediatorExtraData: MediatorExtraData?) {
        // Without mediator data no session is built, and adWrapper keeps its previous value.
        if (mediatorExtraData == null) return
        try {
            adWrapper = AdMobBannerSession(
                adView,
                mediatorExtraData,
                adRequest().params,
                adRequest().extractor() as AdMetaDataExtractor<Any>
            )
        } catch (e: Exception) {
            ErrorLogger.log(e)
        }
    }

    override fun finishSession() {
        super.finishSession()
        loadBannerConfig()
    }

    override fun extractAdData(adView: Any?, adMarkup: String?): Any? {
        return adRequest().extractor()?.getData()
    }

    override fun extractDisplayData(adView: Any?) = null

    override fun extractJson(adData: Any): JSONObject? {
        // The wrapper's ad type is pushed into the session before the data is read. Only a
        // JSONObject is returned; any other result becomes null.
        val currentAdType = adWrapper?.adType()
        if (currentAdType != null) {
            session?.applyAdType(currentAdType)
        }
        val data = adWrapper?.extractor()?.getData()
        return when (data) {
            is JSONObject -> data
            else -> null
        }
    }

    companion object {
        private fun createParams(adNetworkParams: AdNetworkParams): AdMobAdapterFactory {
            return AdMobAdapterFactory(
                FeaturesParams(
                    adNetworkParams.eventBus,
                    adNetworkParams.coroutineScope,
                    AdSdk.ADMOB,
                    emptyList(),
                    AdFormat.BANNER,
                    adNetworkParams.mediatorExtraData.mediatorSdk,
                    adNetworkParams.mediatorExtraData.adUnitId,
                    AdMobRequestOptions()
                )
            )
        }
    }

    init {
        loadBannerConfig()
        bindAdWithSession(adNetworkParams.adView, adNetworkParams.mediatorExtraData, null)
    }
}
