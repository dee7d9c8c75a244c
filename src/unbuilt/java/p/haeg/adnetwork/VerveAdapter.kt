/*
 * Reports the HyBid SDK as VERVE, available when its HyBid class is found, with its version read
 * from HyBid.
 */
package p.haeg.adnetwork

import com.mibefen.sdk.engine.AdSdk
import net.pubnative.lite.sdk.HyBid

internal class VerveAdapter : AdSdkDetails() {

    override fun getVersion(): String = HyBid.getHyBidVersion()

    override fun isAvailable(): Boolean =
        isSdkClassPresent("net.pubnative.lite.sdk.HyBid")

    override fun getAdSdk(): AdSdk = adSdk

    @JvmField
    val adSdk: AdSdk = AdSdk.VERVE
}
