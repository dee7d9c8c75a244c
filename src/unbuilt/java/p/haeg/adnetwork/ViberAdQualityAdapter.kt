/*
 * Sets up ad quality verification for the Viber exchange SDK on top of the shared adapter base.
 */
package p.haeg.adnetwork

import com.mibefen.sdk.adapter.AdQualityAdNetworkProperties
import com.mibefen.sdk.engine.AdSdk

class ViberAdQualityAdapter(
    adQualityAdNetworkProperties: AdQualityAdNetworkProperties,
    adNetworkParams: AdNetworkParams
) : AdNetworkAdapterBase(
    adQualityAdNetworkProperties, AdSdk.VIBER_EXCHANGE, adNetworkParams, false
) {
    /**
     * At construction, the SDK is set up with the ad unit and mediator data. The extractor's
     * impression tracker, if there is one, is stored in the quality config.
     */
    init {
        setupAdSdk(adNetworkParams.adUnitId, adNetworkParams.mediatorExtraData, null, null)
        qualityConfig.impressionTracker = adNetworkParams.adViewExtractor?.getImpressionTracker()
    }

    override fun bindAdView(adView: Any?, mediatorExtraData: MediatorExtraData?) {
        // A new verifier is made only when quality properties exist and the extractor is an
        // AdExtractor. Otherwise the current verifier stays as it is.
        adQualityProperties?.let { props ->
            (adNetworkParams.adViewExtractor as? AdExtractor<*>)?.let { extractor ->
                verifier = AdQualityVerifier(adNetworkParams.mediatorExtraData.mediatorSdk, adNetworkParams.mediatorExtraData.extraData, props, extractor)
            }
        }
    }
}
