/*
 * Describes the Prebid SDK. It reads the version from the VERSION field of Prebid's BuildConfig
 * and counts the SDK as installed when that class is present.
 */
package p.haeg.adnetwork

import com.mibefen.sdk.engine.AdSdk
import org.prebid.mobile.core.BuildConfig

class PrebidSdkInfo : AdSdkAdapter() {

    override val adSdk: AdSdk = AdSdk.PREBID

    override val version: String
        get() = Utils.VersionReader.readField(BuildConfig::class.java, "VERSION")

    override val isInstalled: Boolean
            get() = ClassUtils.isClassPresent("org.prebid.mobile.core.BuildConfig")

}
