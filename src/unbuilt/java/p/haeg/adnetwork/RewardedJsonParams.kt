/*
 * Passes the given JSON object to JsonParamsBase with the fixed name rewarded.
 */
package p.haeg.adnetwork

import org.json.JSONObject

class RewardedJsonParams(adMobObj: JSONObject) : JsonParamsBase(adMobObj, "rewarded")
