/*
 * Reads the "rewarded" section of a config object into typed detail objects, and delegates the
 * three limits to RewardedLimits built from the same object. Construction points configJson at
 * that section, then runs initConfig. initConfig runs the base setup first, then fills tag, obj,
 * adpc, epdpc and prebid_epdpc in that order. Each setter is private, so values change only
 * through these init methods.
 */
package p.haeg.adnetwork

import com.mibefen.sdk.configuration.model.adnetworks.RefDynamicPollerConfigAdNetworksDetails
import com.mibefen.sdk.configuration.model.adnetworks.RefGenericConfigAdNetworksDetails
import com.mibefen.sdk.configuration.model.adnetworks.RefJsonConfigAdNetworksDetails
import org.json.JSONObject

class RewardedConfig(
    adMobObj: JSONObject?
) : GamAdConfig(
    playerType = PlayerType.GAM_REWARDED_CID,
    adMobObj = adMobObj,
    formatKey = "rewarded"
), LimitProvider {

    var genericDetails: RefGenericConfigAdNetworksDetails? = null
        private set
    var dynamicPollerEpdpc: RefDynamicPollerConfigAdNetworksDetails? = null
        private set
    var dynamicPollerAdpc: RefDynamicPollerConfigAdNetworksDetails? = null
        private set
    var dynamicPollerPrebidEpdpc: RefDynamicPollerConfigAdNetworksDetails? = null
        private set

    /**
     * Declared before the init block, so it is initialized before initConfig runs there.
     */
    private val baseConfig = RewardedLimits(adMobObj, "rewarded")

    override fun getFirstLimit(): Int = baseConfig.firstLimit

    override fun getSecondLimit(): Int = baseConfig.secondLimit

    override fun getThirdLimit(): Int = baseConfig.thirdLimit

    init {
        // If "rewarded" is missing, configJson keeps whatever value it already had.
        adMobObj?.takeIf { it.has("rewarded") }?.let {
            configJson = it.optJSONObject("rewarded")
        }
        initConfig()
    }

    override fun initConfig() {
        super.initConfig()
        initTagConfig()
        initObjConfig()
        initAdpcConfig()
        initEpdpcConfig()
        initPrebidEpdpcConfig()
    }

    fun initAdpcConfig() {
        // A missing "adpc" key passes null to fromJSONObject.
        val adpcObj = configJson.optJSONObject("adpc")
        dynamicPollerAdpc =
            RefDynamicPollerConfigAdNetworksDetails.fromJSONObject(adpcObj)
    }

    fun initEpdpcConfig() {
        val epdpcObj = configJson.optJSONObject("epdpc")
        dynamicPollerEpdpc =
            RefDynamicPollerConfigAdNetworksDetails.fromJSONObject(epdpcObj)
    }

    fun initObjConfig() {
        val objObj = configJson.optJSONObject("obj")
        // Unlike the poller sections, this section is built through the constructor.
        genericDetails = RefGenericConfigAdNetworksDetails(objObj)
    }

    fun initPrebidEpdpcConfig() {
        // Reads the "prebid_epdpc" key, not "adpc".
        val adpcObj = configJson.optJSONObject("prebid_epdpc")
        dynamicPollerPrebidEpdpc =
            RefDynamicPollerConfigAdNetworksDetails.fromJSONObject(adpcObj)
    }

    fun initTagConfig() {
        val tagObj = configJson.optJSONObject("tag")
        // Sets the inherited tagDetails from the "tag" object, which is null when that key is
        // absent.
        tagDetails = RefJsonConfigAdNetworksDetails(tagObj)
    }
}
