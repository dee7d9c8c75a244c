/*
 * Supplies the ad object for a Yandex interstitial, taking a path chosen by the SDK in the ad
 * info. MAX first has VastCreativeIdExtractor load the response body and then searches. AdMob and
 * GAM search directly, and any other SDK returns the stored ad object as is. The search looks
 * inside the stored object for an InterstitialAd using the configured settings and falls back to
 * the stored object when none is found.
 */
package p.haeg.adnetwork

import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import com.yandex.mobile.ads.interstitial.InterstitialAd

internal class YandexInterstitialNetwork(
    private val adNetworkParams: AdNetworkParams
) : AdObjectHolder() {

    override fun getAdNetworkParams(): AdNetworkParams {
        return adNetworkParams
    }

    override fun createAdHandler(): AdNetworkAdapter2? {
        return ResolvingAdNetworkFactory().createAdNetwork(getAdNetworkParams())
    }

    override fun createSettings(): Nothing? {
        return null
    }

    override fun createAdObject(): Any? {
        return when (getAdNetworkParams().getAdInfo().getAdSdk()) {
            AdSdk.MAX -> initAndLoad()
            AdSdk.ADMOB,
            AdSdk.GAM,
            -> loadInterstitial()

            else -> getAdNetworkParams().getAdObject()
        }
    }

    private fun initAndLoad(): Any? {
        VastCreativeIdExtractor.instance.loadResponseBody(getAdNetworkParams())
        return loadInterstitial()
    }

    private fun loadInterstitial(): Any? {
        // Without the InterstitialAd class on the classpath, the result is null even when a stored
        // object exists. The cast below throws if the YANDEX interstitial config is not a
        // YandexInterstitialConfig.
        if (ClassUtils.isClassPresent("com.yandex.mobile.ads.interstitial.InterstitialAd")) {
            val config = ConfigManager.getInstance()
                .getConfig(AdSdk.YANDEX, AdFormat.INTERSTITIAL) as YandexInterstitialConfig
            return ObjectSearch.findOfType(
                PlayerType.YANDEX_INTERSTITIAL_OBJECT,
                InterstitialAd::class.java,
                getAdNetworkParams().getAdObject(),
                config.getSettings().md
            ) ?: getAdNetworkParams().getAdObject()
        }
        return null
    }
}
