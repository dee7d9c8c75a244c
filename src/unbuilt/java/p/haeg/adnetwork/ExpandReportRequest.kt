/*
 * Builds a POST report for a blocked MRAID banner expand. The request URL comes from remote
 * settings. The body is the request data's event bundle plus an event value holding the expand URL
 * and two click flags: one reported by mediation and one reported by the creative's script.
 * Responses are never cached, and no custom parser is supplied.
 */
package p.haeg.adnetwork

import org.json.JSONObject

class ExpandReportRequest<T>(
    params: AdRequestData,
    val expandData: JSONObject,
    val userClicked: Boolean
) : EndPoint<T>(params) {

    /**
     * Only "https:" is put in front and nothing is inserted between the parts, so a configured
     * base must begin with "//" and end with a slash.
     */
    fun buildEndpointUrl(): String {
        val base =
            RemoteConfig.settings().getString("apiUrl", "//gateway.example/api/")
        val endpoint =
            RemoteConfig.settings().getString("reportEndpoint", "report")
        return "https:$base$endpoint"
    }

    override fun createRequest(): HttpRequest<T> =
        HttpRequest(HttpMethod.POST, buildEndpointUrl(), toJson(), headers())

    override fun getResponseClass(): Class<T> = responseType

    override fun getResponseParser(): ((String) -> T)? = null

    override fun isCacheable(): Boolean = false

    fun toJson(): EventBundle? = CommonUtils.runSafely {
        val eventValue = JSONObject().apply {
            put("url", expandData.optString("expand_url"))
            put("mediationReportedClick", userClicked)
            try {
                val arguments = expandData.optJSONObject("args")
                // A missing args object or flag gives false, and toBoolean is true only for "true"
                // in any letter case.
                val jsReportedClick = arguments?.optString("isUserInitiated")?.toBoolean() ?: false
                put("jsReportedClick", jsReportedClick)
            } catch (e: Exception) {
                ErrorLogger.log(e)
                put("jsReportedClick", false)
            }
        }
        requestData.toEventBundle(true, false, true).apply {
            put("eventValue", eventValue)
            put("eventType", EventType2.MRAID_BANNER_EXPAND_BLOCKING.code)
        }
    }
}
