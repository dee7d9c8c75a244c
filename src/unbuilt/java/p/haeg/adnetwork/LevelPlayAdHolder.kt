/*
 * Holder that finds the ad object for one pair of mediator SDKs by searching a helper's instance
 * cache for the ad's id. For other mediators, it uses the params' ad object as given. The handler
 * is built by a rewarded ad network type handler from the same params. No settings are created, so
 * getSettings keeps returning null.
 */
package p.haeg.adnetwork

import com.mibefen.sdk.engine.AdSdk
import com.unity3d.mediation.LevelPlayAdInfo

class LevelPlayAdHolder(
    private val adNetworkParams: AdNetworkParams
) : AdObjectHolder() {

    override fun getAdNetworkParams(): AdNetworkParams = adNetworkParams

    override fun createAdHandler(): AdNetworkAdapter2 = FyberRewardedAdNetworkTypeHandler().create(getAdNetworkParams())

    override fun createSettings(): AdResult3? {
        return null
    }

    override fun createAdObject(): Any? {
        return when (adNetworkParams.mediatorExtraData.mediatorSdk) {
            AdSdk.LEVELPLAY, AdSdk.IRONSOURCE -> {
                findLevelPlayAd()
            }
            else -> adNetworkParams.adObject
        }
    }

    fun findLevelPlayAd(): Any? {
        // Returns null when the wrapper class is absent, the ad info or its adId is null, or no
        // cache entry matches.
        if (!ClassUtils.isClassAvailable("com.ironsource.mediationsdk.adunit.adapter.internal.AdapterBaseWrapper")) return null

        val helper = LevelPlayHelper.instance
        val adInfo: LevelPlayAdInfo? = helper.getAdInfo(adNetworkParams.adObject)
        val ironSourceFormatKey = adInfo?.adId ?: return null
        val instanceCache = helper.getSearchRoot()
        // Searches the helper's cache for a value linked to the ad id; that value is cast to a
        // map, so a non-map value throws here.
        val searchResult = StringSearch.searchUncached(instanceCache, ironSourceFormatKey, 0)
        var foundAdObject: Any? = null

        searchResult?.value?.let { mapObj ->
            @Suppress("UNCHECKED_CAST")
            (mapObj as Map<Any, Any?>)
                .asSequence()
                .filter { (k, v) ->
                    val keyStr = k.toString()
                    // An entry qualifies only if its key contains both the ad id and the fixed
                    // rewarded-video marker and the helper accepts its value; only the first match
                    // is used.
                    keyStr.contains(ironSourceFormatKey) &&
                    keyStr.contains("rewardedVideo-Fyber") &&
                    helper.isValidEntry(v)
                }
                .toList()
                .firstOrNull()?.let { entry ->
                    foundAdObject = helper.extractAd(entry) ?: helper.extractAd(entry.value)
                }
        }

        return foundAdObject
    }

}
