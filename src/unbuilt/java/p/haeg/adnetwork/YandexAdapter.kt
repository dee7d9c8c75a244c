package p.haeg.adnetwork

import com.mibefen.sdk.engine.AdSdk
import com.yandex.mobile.ads.common.YandexAds

/**
 * Reports the Yandex ads SDK as an AdSdk adapter, giving its library version and checking that its
 * entry class can be loaded.
 */
class YandexAdapter : AdSdkAdapter() {

    override val adSdk: AdSdk = AdSdk.YANDEX

    override fun getSdkVersion(): String? {
        return YandexAds.getLibraryVersion()
    }

    override fun isAvailable(): Boolean {
        return ClassUtils.isClassAvailable("com.yandex.mobile.ads.common.YandexAds")
    }
}
