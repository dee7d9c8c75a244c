/*
 * Builds the ad object for a mediated ad according to the mediator SDK named in the mediator extra
 * data, and records on adNetworkParams whether matching ad data was found. createAdObject sends
 * AdSdk.MAX ads to loadMaxData and AdSdk.IRONSOURCE or AdSdk.LEVELPLAY ads to loadIronSourceData,
 * which uses isCorrectAdData as its match test. Any other mediator gets the ad view back
 * unchanged. The ad handler is built from adData, which release clears.
 */
package p.haeg.adnetwork

import com.mibefen.sdk.engine.AdSdk
import com.ironsource.mediationsdk.adunit.adapter.utility.AdData

internal class MediationAdapter(
    private val adNetworkParams: AdNetworkParams,
) : AdObjectHolder() {

    /**
     * Property initializers run before init, so this is already set when init reads adHandler.
     * After release it is null, so createAdHandler returns null.
     */
    private var adData: AdResponse? = DefaultAdResponse()

    init {
        adHandler
    }

    override fun createAdObject(): Any? {
        return when (adNetworkParams.mediatorExtraData().getMediatorSdk()) {
            AdSdk.MAX -> loadMaxData()
            AdSdk.IRONSOURCE,
            AdSdk.LEVELPLAY,
                -> loadIronSourceData()
            else -> adNetworkParams.adView()
        }
    }


    /**
     * Returns null rather than the view once the search is done. The AdData found, if any, is
     * stored on adNetworkParams together with the loaded flag.
     */
    private fun loadIronSourceData() = runAction {
        val data = ApiKeyResolver.instance.findAdData(adNetworkParams.adView(), this::isCorrectAdData)
        if (data != null) {
            adNetworkParams.setLoaded(true)
            adNetworkParams.setAdData(data)
        } else {
            adNetworkParams.setLoaded(false)
            adNetworkParams.setAdData(null)
        }
        null
    }

    private fun loadMaxData(): Any {
        val data = AdObjectUtils.resolveId(adNetworkParams.adView())

        if (data != null) {
            adNetworkParams.setLoaded(true)
            adNetworkParams.setAdData(data)
        } else {
            adNetworkParams.setLoaded(false)
            adNetworkParams.setAdData(null)
        }

        return adNetworkParams.adView()
    }

    @Suppress("ReturnCount")
    fun isCorrectAdData(identificationData: Any?): Boolean {
        if (!ClassUtils.isClassAvailable("com.ironsource.mediationsdk.adunit.adapter.utility.AdData")) {
            return false
        }
        // The data matches when the configuration zoneId equals the placement id or the ad unit
        // id, or when serverData contains a non-empty auctionId. For example, zoneId "42" with
        // placement id "42" matches.
        val data = identificationData as? AdData ?: return false
        val extra = adNetworkParams.mediatorExtraData()

        val auctionId = extra.getAuctionData()
            ?.optString("auctionId") ?: ""

        val placementId = data.configuration?.get("zoneId") as? String
        val serverData = data.serverData

        return placementId == extra.getPlacementId() || placementId == extra.getAdUnitId()
                || (!auctionId.isNullOrEmpty() && serverData != null && serverData.contains(auctionId))
    }

    override fun release() {
        adData = null
        super.release()
    }

    override fun getAdNetworkParams(): AdNetworkParams = adNetworkParams

    override fun createAdHandler(): AdNetworkAdapter2? {
        return adData?.createHandler(adNetworkParams)
    }

    override fun createSettings(): Nothing? {
        return null
    }
}
