/*
 * Looks up a Prebid extra ID on an ad view and applies it, but only while the data type is still
 * UNKNOWN.
 */
package p.haeg.adnetwork

import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdDataType
import java.lang.ref.WeakReference

internal class PrebidExtraIdResolver(
    adNetworkParams: AdNetworkParams
) : AbstractExtraIdResolver(adNetworkParams) {
    override fun setAdView(adView: WeakReference<Any?>) {
        try {
            if (dataType != AdDataType.UNKNOWN) return
            // Under MAX mediation the ID is read with the MAX response key; any other mediator
            // uses the interstitial adapter key. A cleared weak reference gives null, so nothing
            // is applied.
            val extraId = adView.get()?.let { obj ->
                @Suppress("REDUNDANT_ELSE_IN_WHEN")
                when (adNetworkParams.mediatorExtraData.mediatorSdk) {
                    AdSdk.MAX -> getMaxExtraId(
                        obj,
                        "PrebidMaxMediationAdapterExtraResponseId"
                    )

                    else -> getExtraId(
                        obj,
                        "PrebidInterstitialAdapterExtraId"
                    )
                }
            }
            if (extraId != null) {
                applyExtraId(adView, extraId)
            }
        } catch (e: Exception) {
            // Extraction failures are ignored
        }
    }
}
