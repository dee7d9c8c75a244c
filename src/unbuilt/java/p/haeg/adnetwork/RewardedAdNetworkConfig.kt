/*
 * Reads the "rewarded" config section; after base initialization it also parses the "urls" object.
 */
package p.haeg.adnetwork

import com.mibefen.sdk.configuration.model.adnetworks.RefGenericConfigAdNetworksDetails
import org.json.JSONObject

class RewardedAdNetworkConfig(data: JSONObject) : AdNetworkConfig(data, "rewarded") {
    /**
     * Reading this before initialize has run throws UninitializedPropertyAccessException.
     */
    lateinit var urls: RefGenericConfigAdNetworksDetails

    override fun initialize() {
        super.initialize()
        loadUrls()
    }

    fun loadUrls() {
        urls = RefGenericConfigAdNetworksDetails(getData()?.optJSONObject("urls"))
    }
}
