/*
 * Verifies landing-page ads. At construction it binds the ad view and mediator data to a session
 * with a ClickUrlEnricher tagged "landingPage". The wrapper handed to the base class is a
 * LandingPageWrapper set up for a Vungle banner. bindAdData replaces adWrapper with a
 * BannerAdWrapper, and extractJson then reads the session format and the JSON data through that
 * wrapper.
 */
package p.haeg.adnetwork

import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import org.json.JSONObject

internal class LandingPageAdapter(
    adNetworkParams: AdNetworkParams
) : AbstractAdVerifier(adNetworkParams, createWrapper(adNetworkParams), true) {

    init {
        bindAdWithSession(
            adNetworkParams.adView,
            adNetworkParams.mediatorExtraData,
            ClickUrlEnricher("landingPage")
        )
    }

    override fun onAdLoaded(adNetworkView: Any?) {
        super.onAdLoaded(adNetworkView)
    }

    /**
     * The view and adContent arguments are ignored; the data comes only from the params'
     * extractor.
     */
    override fun extractAdData(view: Any?, adContent: String?): Any? {
        return adNetworkParams.adViewExtractor?.getData()
    }

    override fun extractDisplayData(view: Any?): Nothing? {
        return null
    }


    override fun bindAdData(b: Any?, mediatorExtraData: MediatorExtraData?) {
        if (mediatorExtraData == null) return
        // Nothing changes when mediatorExtraData is null or the extractor is not an AdExtractor.
        // The wrapper is built from adNetworkParams.mediatorExtraData, not from this argument.
        val adExtractor = adNetworkParams.adViewExtractor as? AdExtractor<*> ?: return
        ActionRunner.runAction {
            adWrapper =
                BannerAdWrapper(
                    b,
                    null,
                    adNetworkParams.mediatorExtraData,
                    AdFormat.BANNER,
                    adExtractor,
                    adNetworkParams.eventBus
                )
        }
    }

    override fun extractJson(data: Any): JSONObject? {
        // The session format is set only when both the wrapper's ad type and the session exist.
        // The method returns null unless the extractor's data is a JSONObject.
        val wrapper = adWrapper
        wrapper?.getAdType()?.let { type ->
            session?.setFormat(type)
        }
        return adWrapper?.getAdViewExtractor()?.getData() as? JSONObject
    }


    companion object {
        private fun createWrapper(
            adNetworkParams: AdNetworkParams
        ) = LandingPageWrapper(
            FeaturesParams(
                adNetworkParams.eventBus,
                adNetworkParams.coroutineScope,
                AdSdk.VUNGLE,
                emptyList(),
                AdFormat.BANNER,
                adNetworkParams.mediatorExtraData.mediatorSdk,
                adNetworkParams.mediatorExtraData.mediatorUnitId,
                AdRequestOptions(),
            )
        )
    }
}
