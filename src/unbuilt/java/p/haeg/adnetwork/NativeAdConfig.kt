/*
 * Configuration section for "native". On initialize it wraps the "j_data" and "l_page" sub-objects
 * in detail holders. Both fields are lateinit, so calling a getter before initialize or the
 * matching setter throws UninitializedPropertyAccessException.
 */
package p.haeg.adnetwork

import com.mibefen.sdk.configuration.model.adnetworks.RefJsonConfigAdNetworksDetails
import com.mibefen.sdk.configuration.model.adnetworks.RefStringConfigAdNetworksDetails
import org.json.JSONObject

class NativeAdConfig(obj: JSONObject) :
    ConfigSection(obj, "native") {

    private lateinit var jsonData: RefJsonConfigAdNetworksDetails
    private lateinit var landingPage: RefStringConfigAdNetworksDetails

    override fun initialize() {
        super.initialize()
        loadJsonData()
        loadLandingPage()
    }

    fun getJsonData(): RefJsonConfigAdNetworksDetails {
        return this.jsonData
    }

    fun getLandingPage(): RefStringConfigAdNetworksDetails {
        return this.landingPage
    }

    fun loadJsonData() {
        // A null configJson or a missing "j_data" key builds the holder from null.
        setJsonData(RefJsonConfigAdNetworksDetails(configJson?.optJSONObject("j_data")))
    }

    fun loadLandingPage() {
        // Same as above: a null configJson or a missing "l_page" key builds the holder from null.
        setLandingPage(RefStringConfigAdNetworksDetails(configJson?.optJSONObject("l_page")))
    }

    fun setJsonData(jsonData: RefJsonConfigAdNetworksDetails) {
        this.jsonData = jsonData
    }

    fun setLandingPage(landingPage: RefStringConfigAdNetworksDetails) {
        this.landingPage = landingPage
    }
}
