/*
 * Reports the Facebook ads SDK to the engine: it counts as available when its BuildConfig class
 * loads by reflection, and its version is read from that class's VERSION_NAME field.
 */
package p.haeg.adnetwork

import com.mibefen.sdk.engine.AdSdk
import com.facebook.ads.BuildConfig

internal class FacebookSdkAdapter : BaseSdkAdapter() {

    override fun getVersion(): String? {
        return Utils.VersionReader.read(BuildConfig::class.java, "VERSION_NAME")
    }

    override fun isAvailable(): Boolean {
        return ReflectionUtils.isClassAvailable("com.facebook.ads.BuildConfig")
    }

    override fun getAdSdk(): AdSdk {
        return AdSdk.FACEBOOK
    }

}
