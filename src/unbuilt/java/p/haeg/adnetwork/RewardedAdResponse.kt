/*
 * Binds AdFormatJsonConfig to the request JSON under the format name "rewarded".
 */
package p.haeg.adnetwork

import org.json.JSONObject

internal class RewardedAdResponse(requestData: JSONObject) : AdFormatJsonConfig(requestData, "rewarded")
