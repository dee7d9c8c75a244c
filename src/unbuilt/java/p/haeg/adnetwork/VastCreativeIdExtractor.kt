package p.haeg.adnetwork

import org.json.JSONObject

/**
 * Extracts creative IDs from VAST markup and loads the response body of an ad.
 */
object VastCreativeIdExtractor {

    /**
     * Patterns are tried in order: the Ad id, then the Creative AdID, then a creative_id query
     * parameter.
     */
    private val creativeIdPatterns = listOf(
        Regex("<Ad[^>]*\\sid\\s*=\\s*\"([^\"]+)\""),
        Regex("<Creative[^>]*\\sAdID\\s*=\\s*\"([^\"]+)\""),
        Regex("[?&]creative_id=([^&\"'\\s<\\]]+)")
    )

    /**
     * Attempts to extract a creative ID from the given VAST markup.
     * Returns null if no ID is found or if the markup is null or blank.
     */
    fun extractCreativeId(vast: String?) : String? {
        if (vast.isNullOrBlank())
            return null
        for (pattern in creativeIdPatterns) {
            val match = pattern.find(vast)
            // A match that trims to empty is skipped and the next pattern is tried.
            match?.groupValues?.getOrNull(1)?.trim()?.takeIf { it.isNotEmpty() }?.let { return it }
        }
        return null
    }
    fun loadResponseBody(adNetworkParams: AdNetworkParams) {
        try {
            val stringData = AdObjectUtils.toResponseString(adNetworkParams.adObject)
            val responseString = ClassUtils.decodeBody(
                JSONObject(stringData.orEmpty()).optString("response")
            )
            adNetworkParams.body = responseString?.let {
                // The decoded response is itself JSON whose "body" field holds a second JSON
                // string, parsed in turn.
                JSONObject(JSONObject(responseString).optString("body"))
            }
            // ready is set only when a body was parsed; any parse failure is logged and leaves
            // ready unchanged.
            if(adNetworkParams.body !=null) {
                adNetworkParams.ready = true
            }
        } catch (e: Exception){
            ErrorLogger.log(e)
        }
    }
}
