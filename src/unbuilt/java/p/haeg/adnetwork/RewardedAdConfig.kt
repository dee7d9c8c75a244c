/*
 * Binds the given JSON to AdConfigHolder under the key "rewarded".
 */
package p.haeg.adnetwork

import org.json.JSONObject

internal class RewardedAdConfig(
    obj: JSONObject
) : AdConfigHolder(obj, "rewarded")
