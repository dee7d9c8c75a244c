package p.haeg.adnetwork

import android.text.TextUtils
import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import kotlinx.coroutines.CoroutineDispatcher
import org.json.JSONException
import org.json.JSONObject

/**
 * Data enricher that extracts a click URL from VAST XML content and inserts
 * a `<ClickThrough>` element inside the `<VideoClicks>` node.
 */
internal abstract class VastClickThroughEnricher(
    adFormat: AdFormat,
    coroutineDispatcher: CoroutineDispatcher
) : CoroutineAdapterBase(coroutineDispatcher), DataEnricher {

    private val yandexAdConfig: AdConfig? =
        ConfigManager.getInstance().getAdNetworkConfig(AdSdk.YANDEX, adFormat) as? AdConfig

    private val primaryTagNames: Array<String> =
        yandexAdConfig?.clickTagNames
            ?: AdConfig.defaultClickTagNames

    private val urlRegex: Regex =
        compileRegex(
            yandexAdConfig?.urlPattern
                ?: "https?://[^\"\\s<\\\\]+"
        )

    /** Stores the discovered click URL so it can be returned in [getEnrichData] after [enrich]. */
    private var clickUrl: String? = null

    override fun enrich(
        params: AdRequestData,
        dataEnricherCallback: DataEnricherCallback
    ) {
        getEnrichData(
            params,
            dataEnricherCallback,
            EnrichKey.CONTENT to { addClickThrough(params.content) },
            EnrichKey.CLICK_URL to { clickUrl ?: "" }
        )
    }

    /**
     * Parses [source] as a regex pattern, falling back to the default
     * `https?://[^"\s<\\]+` pattern when the supplied string is invalid.
     */
    private fun compileRegex(source: String): Regex = try {
        Regex(source)
    } catch (e: Exception) {
        ErrorLogger.logException(e)
        Regex("https?://[^\"\\s<\\\\]+")
    }

    /**
     * Iterates the tag names to locate the click URL.
     *
     * If a name starts with `<` it is treated as an XML tag name whose inner
     * content is searched via [extractTagValue]. Otherwise it is treated as a
     * JSON key for lightweight extraction via [extractJsonValue].
     */
    private fun findClickUrl(vastXml: String): String? {
        for (entry in primaryTagNames) {
            val url = if (entry.startsWith("<")) {
                extractTagValue(vastXml, entry.trim('<', '>'))
            } else {
                extractJsonValue(vastXml, entry)
            }
            if (url != null) return url
        }
        return null
    }

    /**
     * Adds a `<ClickThrough>` element to the VAST content of [content] when it has none.
     */
    private fun addClickThrough(content: JSONObject?): JSONObject? {
        try {
            content ?: return null
            val vastContent = content.optString("ge_vast_content", "")
            if (TextUtils.isEmpty(vastContent)) return content

            if (vastContent.contains("<ClickThrough")) return content

            val url = findClickUrl(vastContent) ?: return content
            clickUrl = url
            val modified = insertClickThrough(vastContent, url) ?: return content
            content.put("ge_vast_content", modified)
            return content
        } catch (e: JSONException) {
            ErrorLogger.logException(e)
            return content
        }
    }

    /**
     * Searches [xmlContent] for `<tagName>…</tagName>` and runs the
     * configured URL regex over the inner region to return the first match.
     *
     * Falls back to scanning from the opening tag to the end of the string when
     * a matching closing tag is not found.
     */
    private fun extractTagValue(xmlContent: String, tagName: String): String? {
        val tagStart = xmlContent.indexOf("<$tagName")
        if (tagStart < 0) return null
        val tagEnd = xmlContent.indexOf("</$tagName>", tagStart)
        val region = if (tagEnd > tagStart) {
            xmlContent.substring(tagStart, tagEnd)
        } else {
            xmlContent.substring(tagStart)
        }
        return urlRegex.find(region)?.value?.trimUrlTrailer()
    }

    private fun String.trimUrlTrailer(): String? {
        val cleaned = this.removeSuffix("]]>").trimEnd(*charArrayOf()).trim()
        return cleaned.takeIf { it.isNotEmpty() }
    }

    /**
     * Three-step insertion strategy:
     * 1. If `</VideoClicks>` exists, insert before it.
     * 2. Otherwise, create a new `<VideoClicks>` block before `<MediaFiles`.
     * 3. As a last resort, create a `<VideoClicks>` block before `</Linear>`.
     *
     * When none of the above anchors are present, `null` is returned.
     */
    private fun insertClickThrough(vast: String, clickUrl: String): String? {
        val clickThroughTag = "<ClickThrough><![CDATA[$clickUrl]]></ClickThrough>"

        return when {
            vast.contains("</VideoClicks>") -> {
                val parts = vast.split("</VideoClicks>", limit = 2)
                if (parts.size < 2) return null
                parts[0] + clickThroughTag + "</VideoClicks>" + parts[1]
            }

            else -> {
                val videoClicksBlock = "<VideoClicks>$clickThroughTag</VideoClicks>"
                when {
                    vast.contains("<MediaFiles") -> {
                        val parts = vast.split("<MediaFiles", limit = 2)
                        if (parts.size < 2) return null
                        parts[0] + videoClicksBlock + "<MediaFiles" + parts[1]
                    }
                    vast.contains("</Linear>") -> {
                        val parts = vast.split("</Linear>", limit = 2)
                        if (parts.size < 2) return null
                        parts[0] + videoClicksBlock + "</Linear>" + parts[1]
                    }
                    else -> null
                }
            }
        }
    }

    /**
     * Locates `"key"` in [json] and returns the first regex match starting at
     * that position.
     */
    private fun extractJsonValue(json: String, key: String): String? {
        val keyIndex = json.indexOf("\"$key\"")
        if (keyIndex < 0) return null
        return urlRegex.find(json, keyIndex)?.value?.trim()?.takeIf { it.isNotEmpty() }
    }
}
