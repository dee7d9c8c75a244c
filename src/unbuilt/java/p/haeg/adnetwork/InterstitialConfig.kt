/*
 * Configuration section built from the "interstitial" part of the given JSON object.
 */
package p.haeg.adnetwork

import org.json.JSONObject

class InterstitialConfig(obj: JSONObject):
    FormatConfigSection(obj, "interstitial")
