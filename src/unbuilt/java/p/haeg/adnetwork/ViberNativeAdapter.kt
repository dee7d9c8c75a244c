/*
 * Fetches the winning-bid properties for this native ad once, at construction, from the protocol
 * registered for VIBER_EXCHANGE. The ad object is the properties' webViewRef. Settings carry an
 * event handler and a quality verifier only when properties exist and their content type is known;
 * otherwise both parts are null. release drops the properties, so later calls give a null ad
 * object and empty settings.
 */
package p.haeg.adnetwork

import com.mibefen.sdk.adapter.AdQualityAdNetworkProperties
import com.mibefen.sdk.adapter.AdQualityAdNetworkProtocol
import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdDataType
import com.mibefen.sdk.engine.adformat.AdFormat

class ViberNativeAdapter(
    private val adParams: AdNetworkParams,
) : AdNetworkAdapter() {

    /**
     * With no protocol registered, properties stays null; a registered object of another type
     * makes the cast throw. A null ad object is passed on as Unit.
     */
    private var properties = AdSdkRegistry.getProtocols()[AdSdk.VIBER_EXCHANGE].let {
        val adObject = adNetworkParams.mediatorExtraData.adObject ?: Unit
        (it as AdQualityAdNetworkProtocol?)?.getWinningBid(
            adNetworkParams.mediatorExtraData.adUnitId,
            AdFormat.NATIVE,
            adObject,
        )
    }

    override fun release() {
        super.release()
        properties = null
    }

    override fun createAdObject(): Any? {
        return (properties as? AdQualityAdNetworkProperties)?.webViewRef
    }

    override fun createSettings(): AdResult3 {
        // A local copy keeps the null check and the use below on the same value, even if release
        // runs in between.
        val props = properties
        return if (props != null && props.contentType != AdDataType.UNKNOWN) {
            AdResult3(
                AdEventHandler(),
                AdQualityVerifier(
                    adNetworkParams.mediatorExtraData.mediatorSdk,
                    adNetworkParams.mediatorExtraData.adObject,
                    props,
                    AdQualityPropertiesWrapper(props),
                )
            )
        } else {
            AdResult3(
                null,
                null
            )
        }
    }

    override fun createAdHandler(): Nothing? {
        return null
    }

    override fun getAdNetworkParams(): AdNetworkParams {
        return adParams
    }
}
