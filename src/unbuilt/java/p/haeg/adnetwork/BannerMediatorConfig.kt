/*
 * Banner mediator config that, after the base load, parses the m_obj object into generic ad
 * network details.
 */
package p.haeg.adnetwork

import com.mibefen.sdk.configuration.model.adnetworks.RefGenericConfigAdNetworksDetails
import org.json.JSONObject

class BannerMediatorConfig(baseObj: JSONObject) : MediatorConfig(baseObj, "banner") {

    lateinit var mediatorObject: RefGenericConfigAdNetworksDetails

    override fun onLoad() {
        super.onLoad()
        loadMediatorObject()
    }

    fun loadMediatorObject() {
        // A missing jsonObject or m_obj key passes null to the details constructor.
        val jsonObject = jsonObject?.optJSONObject("m_obj")
        mediatorObject = RefGenericConfigAdNetworksDetails(jsonObject)
    }
}
