/*
 * Chooses how to read a Moloco ad before building its adapter. Bidding ads are parsed from the bid
 * response, and other ads from the ad object using the rewarded config. The filled extractor is
 * stored on the params, and its data type picks the VAST adapter or the general one.
 */
package p.haeg.adnetwork

import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdDataType
import com.mibefen.sdk.engine.adformat.AdFormat
import java.lang.ref.WeakReference

class MolocoNetworkFactory : AdNetworkFactory2 {
    override fun createAdNetwork(adNetworkParams: AdNetworkParams): AdNetworkAdapter2 {

        val adExtractor: AdExtractor<Any> = if (adNetworkParams.isBidding()) {
            MolocoBidExtractor()
                .apply { extract(WeakReference<Any>(adNetworkParams.getBidResponse())) }
        } else {

            // The safe cast yields null when the config is missing or of another type, and that
            // null is passed to the extractor as is.
            val rewardedConfig =
                ConfigManager.getInstance().getNetworkConfig(AdSdk.MOLOCO, AdFormat.REWARDED) as? MolocoRewardedConfig

            MolocoRewardedExtractor(
                rewardedConfig,
                PlayerType.MOLOCO_REWARDED_DATA
            ).apply {
                extract(WeakReference<Any>(adNetworkParams.getAdObject()))
            }
        }

        adNetworkParams.setAdExtractor(adExtractor)

        // Extraction has already run in both branches, so the data type reflects the parsed ad.
        return when (adExtractor.getAdDataType()) {
            AdDataType.VAST -> MolocoVastAdapter(adNetworkParams)
            else -> MolocoAdapter(adNetworkParams)
        }

    }
}
