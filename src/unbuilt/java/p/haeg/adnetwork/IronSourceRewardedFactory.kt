/*
 * Chooses how rewarded ad content is read and which rewarded adapter handles it. JSON-format ads
 * get a JSON extractor over the ad content. Other ads get a data adapter over the ad object, built
 * from the IRONSOURCE REWARDED config and the placement_id parameter. The extractor is stored on
 * the params, and the data type it reports selects the adapter.
 */
package p.haeg.adnetwork

import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdDataType
import com.mibefen.sdk.engine.adformat.AdFormat

import java.lang.ref.WeakReference

class IronSourceRewardedFactory : AdNetworkFactory {
    override fun createAdapter(adNetworkParams: AdNetworkParams): AdNetworkAdapter2 {
        // This is a hard cast, so a config of any other type throws ClassCastException here.
        val config = ConfigManager.getInstance().getConfig(
            AdSdk.IRONSOURCE,
            AdFormat.REWARDED
        ) as IronSourceRewardedConfig
        val contentExtractor: AdExtractor<*> = if (adNetworkParams.isJsonFormat) {
            JsonAdAdapter(AdFormat.REWARDED).apply {
                setAdView(WeakReference(adNetworkParams.adContent))
            }
        } else {
            IronSourceRewardedDataAdapter(
                config, adNetworkParams.mediatorExtraData.mediatorSdk,
                AdFormat.REWARDED, adNetworkParams.mediatorExtraData.getParam("placement_id")
            ).apply {
                setAdView(WeakReference(adNetworkParams.adObject))
            }
        }.also { adExtractor ->
            adNetworkParams.setAdExtractor(adExtractor)
        }

        // Only a JSON data type selects IronSourceRewardedAd; every other type, UNKNOWN included,
        // goes to IronSourceRewardedAdapter.
        return when (contentExtractor.getDataType()) {
            AdDataType.JSON -> IronSourceRewardedAd(adNetworkParams)
            else -> IronSourceRewardedAdapter(adNetworkParams)
        }
    }
}
