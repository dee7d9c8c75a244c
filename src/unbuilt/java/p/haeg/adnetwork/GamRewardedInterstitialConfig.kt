/*
 * Binds AdMob config parsing to the GAM rewarded interstitial key.
 */
package p.haeg.adnetwork

import org.json.JSONObject

internal class GamRewardedInterstitialConfig(adMobObj: JSONObject?) : AdMobConfig(
    adMobObj, PlayerType.GAM_REWARDED_INTERSTITIAL_CID
)
