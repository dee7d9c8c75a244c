/*
 * Creates the network adapter for AdSdk.CHARTBOOST. Body-based params get a
 * ChartboostBodyExtractor bound to the body; other params get a ChartboostViewExtractor bound to
 * the ad object with the BANNER config. The extractor is stored on the params, and every data type
 * leads to ChartboostAdNetwork.
 */
package p.haeg.adnetwork

import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdDataType
import com.mibefen.sdk.engine.adformat.AdFormat
import java.lang.ref.WeakReference

class ChartboostAdNetworkFactory : AdNetworkFactory2 {

    override fun createAdNetwork(adNetworkParams: AdNetworkParams): AdNetworkAdapter2 {
        // The cast throws if no ChartboostBannerConfig is registered, even for body-based params
        // that never use it.
        val config = ConfigManager.getInstance().getConfig(
            AdSdk.CHARTBOOST,
            AdFormat.BANNER
        ) as ChartboostBannerConfig

        val adExtractor = if (adNetworkParams.isBodyBased) {
            ChartboostBodyExtractor().apply { bindAdView(WeakReference(adNetworkParams.body)) }
        } else {
            ChartboostViewExtractor(config).apply { bindAdView(WeakReference(adNetworkParams.adObject)) }
        }

        adNetworkParams.adExtractor = adExtractor

        // Because this when is an expression with no else branch, it must list every AdDataType
        // constant; a new constant needs a branch here.
        return when (adExtractor.dataType) {
            AdDataType.UNKNOWN,
            AdDataType.JSON,
            AdDataType.VAST,
            AdDataType.MRAID -> {
                ChartboostAdNetwork(adNetworkParams)
            }
        }
    }
}
