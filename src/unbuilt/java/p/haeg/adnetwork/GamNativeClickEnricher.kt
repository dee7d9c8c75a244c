/*
 * Rewrites GAM native ad JSON before enrichment. For CONTENT, it first reduces the click actions
 * to one chosen action and writes that URL into the VAST XML as a ClickThrough when none exists.
 * It then replaces any click-action URL that does not fully match the configured click pattern
 * with a Play Store URL built from the action's package id. Both steps mutate `params.jsonContent`
 * in place. CLICK_URL returns whatever `clickUrl` holds, and only the injection step sets it, so
 * it gives an empty string until that step has run.
 */
package p.haeg.adnetwork

import android.text.TextUtils
import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

internal class GamNativeClickEnricher(coroutineDispatcher: CoroutineDispatcher = Dispatchers.Default) :
    CoroutineAdapterBase(coroutineDispatcher), DataEnricher {

    /**
     * Volatile so that a value written in one enrichment lambda is visible when another lambda
     * reads it on a different thread.
     */
    @Volatile
    private var clickUrl: String? = null
    /**
     * Read once at construction. If the config is not a `GamNativeConfig`, this is null, and the
     * preferred-type comparison below never matches.
     */
    private var gamConfig =
        ConfigManager.getInstance().getAdNetworkConfig(AdSdk.GAM, AdFormat.NATIVE) as? GamNativeConfig

    override fun enrich(params: AdRequestData, dataEnricherCallback: DataEnricherCallback) {
        enrichData(
            params, dataEnricherCallback,
            EnrichKey.CONTENT to {
                // Injection runs first, so the URL check below sees the single-element array it
                // leaves behind rather than the original list.
                injectClickUrlIntoVast(params.jsonContent)
                replaceClickUrls(params.jsonContent)
            },
            EnrichKey.CLICK_URL to { clickUrl.orEmpty() }
        )
    }

    private fun replaceClickUrls(jsonData: JSONObject?): JSONObject? {
        jsonData ?: return null
        try {
            // A null pattern skips all URL rewriting.
            val pattern = ConfigManager.getInstance().clickUrlPattern
            if (pattern != null) {
                val regex = pattern.toRegex()
                jsonData.optJSONObject("tracking_urls_and_actions")?.optJSONArray("click_actions")
                    ?.let {
                        for (index in 0 until it.length()) {
                            val jsonObject = it.getJSONObject(index)
                            val url = jsonObject.optString("url")
                            if (!regex.matches(url)) {
                                val playStoreUrl =
                                    AdUtils.buildPlayStoreUrl(jsonObject.optString("app_package_id"))
                                jsonObject.put("url", playStoreUrl)
                            }
                        }
                    }
            }
        } catch (e: Exception) {
            ErrorLogger.log(e)
        }
        return jsonData
    }

    private fun injectClickUrlIntoVast(jsonData: JSONObject?): JSONObject? {
        jsonData ?: return null
        try {
            if (jsonData.has("video") && jsonData.has("tracking_urls_and_actions")) {
                if (jsonData.getJSONObject("tracking_urls_and_actions").has("click_actions")) {

                    val jsonArray = jsonData.getJSONObject("tracking_urls_and_actions")
                        .getJSONArray("click_actions")

                    // An empty array leaves both the JSON and `clickUrl` untouched.
                    if (jsonArray.length() < 1) return jsonData

                    var clickActionJson = JSONObject()
                    var url: String? = null
                    // Picks the first action whose "type" (0 if absent) equals the preferred type;
                    // otherwise the last action that has a url. Example: `[{type 1, url a}, {type
                    // 2, url b}]` gives a if preferred is 1, and b if preferred is null.
                    for (i in 0 until jsonArray.length()) {
                        val candidate = jsonArray.getJSONObject(i)
                        if (candidate.has("url")) {
                            clickActionJson = candidate

                            if (clickActionJson.optInt(
                                    "type",
                                    0
                                ) == gamConfig?.preferredClickType
                            ) {
                                url = clickActionJson.optString("url")
                                break
                            }
                            url = clickActionJson.optString("url")
                        }
                    }
                    // Set even when no action had a url, so CLICK_URL then yields "".
                    clickUrl = url

                    if (TextUtils.isEmpty(url)) {
                        return jsonData
                    }

                    // The click-action list is cut to the chosen action even when the VAST XML is
                    // left unchanged below.
                    jsonData.getJSONObject("tracking_urls_and_actions")
                        .put("click_actions", JSONArray().put(clickActionJson))

                    jsonData.getJSONObject("video").let { jsonObject ->
                        if (jsonObject.has("vast_xml")) {
                            val vastString = jsonObject.getString("vast_xml")

                            // An existing ClickThrough is kept as is.
                            if (vastString.contains("<ClickThrough")) {
                                return jsonData
                            }

                            if (vastString.contains("<VideoClicks>")) {
                                // A limit of 2 splits at the first `</VideoClicks>` only, and the
                                // ClickThrough is inserted just before it.
                                val videoClicksSplit =
                                    vastString.split("</VideoClicks>", limit = 2).toTypedArray()
                                // An opening `<VideoClicks>` without a closing tag leaves the XML
                                // unchanged.
                                if (videoClicksSplit.size < 2) {
                                    return jsonData
                                }
                                val newVastString = StringBuilder()
                                    .append(videoClicksSplit[0])
                                    .append("<ClickThrough>")
                                    .append(
                                        "<![CDATA["
                                    )
                                    .append(url)
                                    .append(
                                        "]]>"
                                    )
                                    .append("</ClickThrough>")
                                    .append("</VideoClicks>")
                                    .append(videoClicksSplit[1])

                                jsonData.getJSONObject("video")
                                    .put("vast_xml", newVastString.toString())
                                return jsonData
                            }

                            // With no VideoClicks block, a new one is placed before the first
                            // `</Linear>`. If there is no `</Linear>`, nothing is added.
                            val linearSplit = vastString.split("</Linear>", limit = 2).toTypedArray()

                            if (linearSplit.size < 2) {
                                return jsonData
                            }

                            val newVastString = StringBuilder()
                                .append(linearSplit[0])
                                .append("<VideoClicks>")
                                .append(
                                    "<ClickThrough>"
                                )
                                .append(
                                    "<![CDATA["
                                )
                                .append(url)
                                .append(
                                    "]]>"
                                )
                                .append("</ClickThrough>")
                                .append("</VideoClicks>")
                                .append("</Linear>")
                                .append(linearSplit[1])

                            jsonData.getJSONObject("video").put("vast_xml", newVastString.toString())

                        }
                    }
                }
            }
            return jsonData
        } catch (e: JSONException) {
            // Only `JSONException` is caught here, and the JSON may already have been partly
            // rewritten when it is returned.
            ErrorLogger.log(e)
            return jsonData
        }
    }
}
