/*
 * Produces the ad object for an interstitial served through BidMachine, choosing the lookup by
 * mediator SDK. AdMob, GAM and MAX go to AdObjectFactory, and other unlisted mediators get the raw
 * ad object. IronSource and LevelPlay walk the mediator's objects by reflection to the BidMachine
 * adapter and its interstitial ad, which is then registered in AdObjectHolder under the mediator
 * ad id.
 */
package p.haeg.adnetwork

import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import com.unity3d.mediation.LevelPlay
import io.bidmachine.BidMachineAd

internal class BidMachineInterstitialAdapter(
    override val adNetworkParams: AdNetworkParams
) : AdNetworkAdapter() {

    override fun createSettings() =  null

    override fun createAdHandler(): AdNetworkAdapter2? {
        return BidMachineAdNetworkFactory().createAdNetwork(adNetworkParams)
    }

    override fun createAdObject(): Any? {
        return when (adNetworkParams.getMediatorData().getMediatorSdk()) {
            AdSdk.ADMOB,
            AdSdk.GAM,
            AdSdk.MAX ->
                AdObjectFactory.findAdObject(
                    AdFormat.INTERSTITIAL,
                    adNetworkParams.getAdObject()
                )

            AdSdk.IRONSOURCE, AdSdk.LEVELPLAY -> getBidMachineAd()
            else -> adNetworkParams.getAdObject()
        }
    }

    /**
     * Returns null when there is no ad object, no BidMachine adapter within the configured depth,
     * or no mAdUnitAdapters map, and falls back to the raw ad object when the adapter holds no
     * BidMachineAd.
     */
    private fun getBidMachineAd(): Any? {
        val obj: Any = adNetworkParams.getAdObject() ?: return null

        val maxDepth = getConfig()?.levelPlayAdapter?.md ?: 10
        val searchResult =
            ObjectSearch.findAdapter(obj, "BidMachine", maxDepth) ?: return null
        ReflectUtils.getFieldValue(searchResult.getResult(), "mAdUnitAdapters", Map::class.java)?.let {
            // The interstitial entry is tried before the rewardedVideo one.
            val adapter = (it[LevelPlay.AdFormat.INTERSTITIAL]) ?: (it["rewardedVideo"]) ?: return null

            ReflectUtils.findFieldValue(adapter, "mInterstitialAd", 0, BidMachineAd::class.java)?.let { ad ->
                adNetworkParams.getMediatorData().getAdId()?.let { id ->
                    AdObjectHolder.addAdObjects(mutableMapOf(Pair(id, ad)))
                }
                return ad
            }
            return adNetworkParams.getAdObject()
        }
        return null
    }

    private fun getConfig(): BidMachineConfig? =
        ConfigManager.getInstance().getAdNetworkConfig(AdSdk.BID_MACHINE, AdFormat.INTERSTITIAL) as? BidMachineConfig
}
