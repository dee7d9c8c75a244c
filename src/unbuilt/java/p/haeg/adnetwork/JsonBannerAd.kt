/*
 * Passes the JSON object to AdNetworkConfig3 with the fixed key banner.
 */
package p.haeg.adnetwork

import org.json.JSONObject

class JsonBannerAd (jsonObject: JSONObject) : AdNetworkConfig3(jsonObject, key = "banner")
