/*
 * Replaces `ge_vast_content` with the encoded text of its first CDATA section when the content
 * contains `</tns:Ad>`. CONTENT is the string form of the JSON after this change.
 */
package p.haeg.adnetwork

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import org.json.JSONObject

internal class VastContentEnricher(coroutineDispatcher: CoroutineDispatcher = Dispatchers.Default) :
    CoroutineAdapterBase(coroutineDispatcher), DataEnricher {

    override fun enrich(params: AdRequestData, dataEnricherCallback: DataEnricherCallback) {
        enrichData(
            params, dataEnricherCallback, EnrichKey.CONTENT to {
                enrichVastContent(params.jsonContent)
                // `enrichVastContent` changes `params.jsonContent` in place, so this string
                // already holds the new value.
                params.jsonContent.toStringRepresentation()
            }
        )
    }

    private fun enrichVastContent(jsonData: JSONObject?): JSONObject? {
        if (jsonData == null) return jsonData
        val content = jsonData.optString("ge_vast_content", "")
        if (!content.contains("</tns:Ad>")) return jsonData
        // Bounds come from the first `<![CDATA[` and the first `]]>`. Example:
        // `<![CDATA[abc]]></tns:Ad>` gives start 0 + 9 = 9 and end 12, so "abc" is encoded.
        var startIndex = content.indexOf("<![CDATA[")
        if (startIndex < 0) {
            return jsonData
        }
        val endIndex = content.indexOf("]]>")
        startIndex += "<![CDATA[".length
        return jsonData.put(
            "ge_vast_content",
            Encoder.encode(ClassUtils.safeSubstring(content, startIndex, endIndex))
        )
    }
}
