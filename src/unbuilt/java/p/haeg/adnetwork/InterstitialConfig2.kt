/*
 * Reads interstitial ad-network details from JSON into two holders, one for the MAX ad view and
 * one default. Both start as default-constructed details and are replaced only when the nested
 * interstitial object exists.
 */
package p.haeg.adnetwork

import com.mibefen.sdk.configuration.model.adnetworks.RefGenericConfigAdNetworksDetails
import org.json.JSONObject

internal class InterstitialConfig2(jsonObj: JSONObject?) : PlayerConfigHolder(jsonObj, "interstitial") {
    private var defaultDetails: RefGenericConfigAdNetworksDetails =
        RefGenericConfigAdNetworksDetails()
    private var maxAdViewDetails: RefGenericConfigAdNetworksDetails =
        RefGenericConfigAdNetworksDetails()

    init {
        jsonObj?.optJSONObject("interstitial")?.let {
            parseMaxAdView(it)
            parseDefault(it)
        }
    }

    /**
     * A missing or non-object max_adview entry yields null, so the details are built from null.
     */
    fun parseMaxAdView(adConfig: JSONObject) {
        val maxAdView = adConfig.optJSONObject("max_adview")
        maxAdViewDetails = RefGenericConfigAdNetworksDetails(maxAdView)
    }

    fun parseDefault(adConfig: JSONObject) {
        val default = adConfig.optJSONObject("")
        defaultDetails = RefGenericConfigAdNetworksDetails(default)
    }

    fun getMaxAdViewDetails(): RefGenericConfigAdNetworksDetails {
        return maxAdViewDetails
    }

    fun getDefaultDetails(): RefGenericConfigAdNetworksDetails {
        return defaultDetails
    }
}
