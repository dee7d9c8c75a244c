/*
 * Verifies INMOBI banner ads. The constructor builds a BANNER AdController, loads the banner
 * config and binds the incoming ad object with its mediator data. bindAdData wraps the ad in
 * BannerAdData together with the shared content extractor, and both extraction methods return that
 * extractor's data rather than reading the view. onAdLoaded switches to JSON-ad handling before
 * the base class processes the load.
 */
package p.haeg.adnetwork

import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdDataType
import com.mibefen.sdk.engine.adformat.AdFormat
import org.json.JSONObject

class InMobiBannerAdapter(adNetworkParams: AdNetworkParams) :
    AbstractAdVerifier(
        adNetworkParams = adNetworkParams,
        adController = buildAdController(adNetworkParams),
        useJsonAd = true
    ) {
    private var bannerConfig: InMobiBannerConfig? = null

    init {
        loadConfig()
        bindAdWithSession(adNetworkParams.getAdObject(), adNetworkParams.getMediatorExtraData(), null)
    }

    companion object {
        /**
         * Lives in the companion because it must run before the instance exists, to feed the
         * superclass constructor; banners pass no base creative keys.
         */
        private fun buildAdController(adNetworkParams: AdNetworkParams): AdController {
            val featuresConfig = FeaturesParams(
                dataSources = adNetworkParams.getEventBus(),
                scope = adNetworkParams.getCoroutineScope(),
                adSdk = AdSdk.INMOBI,
                baseCreativeKeys = emptyList(),
                adFormat = AdFormat.BANNER,
                clientAdSdk = adNetworkParams.getMediatorExtraData().getMediatorSdk(),
                adUnitId = adNetworkParams.getMediatorExtraData().getAdUnitId(),
                customAdMobExtraParamsRemover = AdMobRequestOptions()
            )
            return AdController(featuresConfig)
        }
    }

    /**
     * Plain cast: a missing or differently typed config throws here, during construction.
     */
    private fun loadConfig() {
        bannerConfig = ConfigManager.getInstance()
            .getConfig(AdSdk.INMOBI, AdFormat.BANNER) as InMobiBannerConfig
    }

    /**
     * Copies the wrapper's ad info into the session as a side effect, then returns the extractor's
     * data only when it is a JSONObject, otherwise null.
     */
    override fun extractFromDirectRender(data: Any): JSONObject? {
        adWrapper?.getAdInfo()?.let {
            session?.setAdInfo(it)
        }
        return adWrapper?.getExtractor()?.data as? JSONObject
    }

    override fun onAdLoaded(adNetworkView: Any?) {
        // When the params don't request JSON ads, adWrapper is dereferenced with !!, so bindAdData
        // must already have built it.
        if (getAdParams().shouldUseJsonAd() || adWrapper!!.getAdDataType() == AdDataType.JSON) {
            useJsonAd = true
        }
        super.onAdLoaded(adNetworkView)
    }

    override fun bindAdData(adView: Any?, extractedData: MediatorExtraData?) {
        // Null mediator data leaves any earlier wrapper in place.
        if (extractedData == null) return
        SafeRunner.runSafely {
            adWrapper = BannerAdData(
                adData = adView,
                mediatorExtraData = extractedData,
                adContentExtractor = getAdParams().getAdContentExtractor() as? AdExtractor<*>
            )
        }
    }

    /**
     * Ignores both arguments and returns the extractor's parsed data.
     */
    override fun extractAdData(adView: Any?, inputAdData: String?): Any? {
        return getAdParams().getAdContentExtractor()?.data
    }

    override fun extractVerifyAd(adView: Any?): Nothing? {
        return null
    }
}
