/*
 * Holds a native ad's parameters and a replaceable settings object; createSettings returns the
 * current settings, the ad object comes straight from the params, and no ad handler is created.
 */
package p.haeg.adnetwork

class NativeAdNetworkHolder(
    private val adNetworkParams: AdNetworkParams,
    private var nativeAdNetworkDetails: AdNetworkDetails?
) : AdObjectHolder() {

    override fun createSettings(): AdNetworkDetails? = getSettings()

    override fun createAdObject(): Any? = getAdNetworkParams().adObject

    override fun setSettings(details: AdNetworkDetails?) {
        nativeAdNetworkDetails = details
    }

    override fun getAdNetworkParams(): AdNetworkParams = adNetworkParams

    override fun getSettings(): AdNetworkDetails? = nativeAdNetworkDetails

    override fun createAdHandler(): Void? = null
}
