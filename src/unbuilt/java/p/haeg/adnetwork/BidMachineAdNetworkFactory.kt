/*
 * Builds the interstitial adapter for AdSdk.BID_MACHINE. When the config manager holds a
 * BidMachineInterstitialConfig, an extractor is bound to the ad object and stored on the params.
 * Its isSupported then picks BidMachineNetwork or BidMachineFallbackNetwork. Without that config
 * the fallback is returned and no extractor is set.
 */
package p.haeg.adnetwork

import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import java.lang.ref.WeakReference

class BidMachineAdNetworkFactory : AdNetworkFactory2 {

    override fun createAdNetwork(adNetworkParams: AdNetworkParams): AdNetworkAdapter2 {
        val adSdk = AdSdk.BID_MACHINE
        val adFormat = AdFormat.INTERSTITIAL
        val config =
            ConfigManager.getInstance()
                .getConfig(adSdk, adFormat) as? BidMachineInterstitialConfig
                ?: return BidMachineFallbackNetwork(adNetworkParams)

        val adExtractor = BidMachineAdExtractor(adFormat, config)
        adExtractor.bindAdView(WeakReference(adNetworkParams.adObject))
        adNetworkParams.adExtractor = adExtractor

        return if (adExtractor.isSupported) {
            BidMachineNetwork(adNetworkParams)
        } else {
            BidMachineFallbackNetwork(adNetworkParams)
        }
    }
}
