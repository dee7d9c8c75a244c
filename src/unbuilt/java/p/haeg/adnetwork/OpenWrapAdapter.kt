/*
 * Reports the PubMatic OpenWrap SDK as OPEN_WRAP_DFP, available when its OpenWrapSDK class is
 * found, with its version read from OpenWrapSDK.
 */
package p.haeg.adnetwork

import com.mibefen.sdk.engine.AdSdk
import com.pubmatic.sdk.common.OpenWrapSDK

internal class OpenWrapAdapter : AdSdkDetails() {

    override fun getVersion(): String = OpenWrapSDK.getVersion()

    override fun isAvailable(): Boolean =
        isSdkClassPresent("com.pubmatic.sdk.common.OpenWrapSDK")

    override fun getAdSdk(): AdSdk = adSdk

    @JvmField
    val adSdk: AdSdk = AdSdk.OPEN_WRAP_DFP
}
