/*
 * Pulls creative metadata out of a Vungle ad object by searching it for its ad unit and the
 * placement macros held there, then classifies the creative as video JSON, native JSON or MRAID
 * markup. attachAdView does all extraction once and stores the results in fields, which the
 * getters and wrapHtml read afterwards. The config, loaded at construction and by reloadAdConfig,
 * only sets the search depths, with fixed defaults when absent. reset clears the markup, data, ad
 * unit and config, while creativeId, sessionId, playbackType and adDataType keep their values.
 */
package p.haeg.adnetwork

import android.webkit.URLUtil
import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdDataType
import com.mibefen.sdk.engine.adformat.AdFormat
import com.vungle.ads.BaseAd
import com.vungle.ads.NativeAd
import kotlinx.coroutines.launch
import org.json.JSONArray
import org.json.JSONObject
import java.lang.ref.WeakReference
import java.util.concurrent.atomic.AtomicBoolean

class VungleMetaDataExtractor(private val adFormat: AdFormat) : AdMetaDataExtractor<Any>() {
    private var vungleAdConfig: AdNetworkConfig2? = null
    private var adData: JSONObject? = null
    private var html: String? = null
    private var sessionId: String? = null

    /**
     * Holds the matched text of the ad unit search; the local of the same name in attachAdView
     * holds the search value instead.
     */
    private var adUnit: String? = null

    /**
     * This becomes non-blank once attachAdView reads a creative id, which turns later attachAdView
     * calls into no-ops.
     */
    private var creativeId: String = ""
    private var playbackType: AdType3 = AdType3.UNKNOWN
    private var adDataType: AdDataType = AdDataType.UNKNOWN

    companion object {
        /**
         * These flags are shared by all instances, so each debug event is sent at most once per
         * process.
         */
        private val missingAssetsLogged = AtomicBoolean(false)
        private val missingMacrosLogged = AtomicBoolean(false)
    }

    private fun loadAdConfig() {
        vungleAdConfig = ConfigManager.instance.getAdNetworkConfig(
            AdSdk.VUNGLE,
            adFormat
        ) as? AdNetworkConfig2
    }

    /**
     * Returns the macros only when the cached search yields a LinkedHashMap; the search depth
     * comes from the config or defaults to 2.
     */
    private fun placementMacros(adUnit: Any): Map<String, String>? {
        val searchResult = StringSearch.searchCachedOnce(
            PlayerType.VUNGLE_PLACEMENT_TYPE,
            adUnit,
            "PLACEMENT_TYPE",
            false,
            md = vungleAdConfig?.placementDetails()?.md ?: 2
        ) ?: return null
        return searchResult.value as? LinkedHashMap<String, String>
    }

    private fun privacyMacros(adUnit: Any): Map<String, Any>? {
        val searchResult = StringSearch.searchCachedOnce(
            PlayerType.VUNGLE_PRIVACY_ICON_URL,
            adUnit,
            "VUNGLE_PRIVACY_ICON_URL",
            false,
            md = vungleAdConfig?.privacyIconDetails()?.md ?: 2
        ) ?: return null
        return searchResult.value as? LinkedHashMap<String, Any>
    }

    /**
     * The depth defaults to 4 without a config. A hit also stores the match text in the adUnit
     * field and returns the found value.
     */
    private fun resolveAdUnit(ad: BaseAd): Any? {
        val searchResult = StringSearch.searchCachedOnce(
            PlayerType.VUNGLE_AD_UNIT,
            ad,
            "AdUnit(",
            true,
            md = vungleAdConfig?.adUnitDetails()?.md ?: 4
        ) ?: return null
        adUnit = searchResult.text
        return searchResult.value
    }

    private fun findVideoUrl(macros: Map<String, String>): String? {
        val keys = setOf("ORIGINAL_VIDEO_URL", "MAIN_STREAM")
        // setOf keeps insertion order, so ORIGINAL_VIDEO_URL is checked before MAIN_STREAM and
        // blank values are skipped. With ORIGINAL_VIDEO_URL blank and MAIN_STREAM set, MAIN_STREAM
        // is returned.
        return keys.firstNotNullOfOrNull { macros[it]?.takeIf(String::isNotBlank) }
    }

    private fun findCtaUrl(macros: Map<String, String>): String? {
        val directKeys = setOf("CTA_BUTTON_URL")
        // A non-blank CTA_BUTTON_URL is used as is. Otherwise a non-blank APP_STORE_ID becomes a
        // Play Store link, and if neither exists the result is null.
        return directKeys.firstNotNullOfOrNull { macros[it]?.takeIf(String::isNotBlank) }
            ?: macros["APP_STORE_ID"]?.takeIf(String::isNotBlank)
                ?.let { storeId -> AdUtils.buildPlayStoreUrl(storeId) }
    }

    private fun findImageUrl(assets: Map<String, Any?>): String? {
        val imageKeys = setOf("APP_ICON", "MAIN_IMAGE")
        // Takes the first URL found under APP_ICON, then under MAIN_IMAGE.
        return imageKeys.firstNotNullOfOrNull { UrlUtils.getUrlsOrEmpty(assets[it]).firstOrNull() }
    }

    private fun resolveAdType(): AdType2? {
        return when (adFormat) {
            AdFormat.NATIVE -> AdType2.NATIVE_AD
            AdFormat.INTERSTITIAL -> AdType2.INTERSTITIAL_AD_JSON
            AdFormat.REWARDED -> AdType2.REWARDED_AD_JSON
            // This reads adDataType as set by attachAdView, so a banner reports NATIVE_AD only
            // after JSON data was built for it.
            AdFormat.BANNER -> if (adDataType == AdDataType.JSON) AdType2.NATIVE_AD else null
            else -> null
        }
    }

    /**
     * Rewrites the stored html in place, so each call processes the result of the previous one.
     */
    override fun wrapHtml(): String? {
        // Normalize the stored markup, then apply the dynamic placeholder div handling
        html = AdUtils.normalizeHtml(html)
        html = AdUtils.nullIfEmptyTag(html, "<div id=\"dynamic\"></div>")
        return html
    }

    private fun isHttpUrl(s: String?) =
        s != null && (URLUtil.isHttpUrl(s) || URLUtil.isHttpsUrl(s))

    private fun isMissingDynamicDiv(s: String?) =
        AdUtils.nullIfEmptyTag(s, "<div id=\"dynamic\"></div>") == null

    /**
     * Blank text, a bare http or https URL, and text for which nullIfEmptyTag yields null all
     * count as unusable markup.
     */
    private fun isEmptyOrPlaceholder(s: String?) =
        s.isNullOrBlank() || isHttpUrl(s) || isMissingDynamicDiv(s)

    private fun JSONObject.putIfPresent(field: String, value: String?) {
        // Skips null, blank and the literal string "null".
        value?.takeIf { it.isNotBlank() && it != "null" }?.let { put(field, it) }
    }

    private fun buildVideoJson(videoUrl: String?, macros: Map<String, String>) =
        JSONObject().apply {
            putIfPresent("videoUrl", videoUrl)
            putIfPresent("landingPage", findCtaUrl(macros))
            putIfPresent("iconUrl", macros["APP_ICON"])
            putIfPresent("description", macros["APP_LONG_DESCRIPTION"])
        }

    private fun buildNativeJson(ad: NativeAd, macros: Map<String, String>, assets: Map<String, Any?>) =
        JSONObject().apply {
            putIfPresent("landingPage", findCtaUrl(macros))
            putIfPresent("title", ad.adTitle)
            putIfPresent("description", ad.adBodyText)
            putIfPresent("iconUrl", findImageUrl(assets))
        }

    private fun extractHtml(json: JSONObject?): String? {
        // optString gives an empty string for a missing key, and the blank check turns that into
        // null.
        return json?.optString("html")?.takeIf { it.isNotBlank() && it != "null" }
    }

    private fun resolveCurrentTag(macros: Map<String, String>, currentTag: String?): String? {
        var result = currentTag

        // Usable markup passed in is returned untouched; the experience JSON is parsed only when
        // the markup is empty or a placeholder.
        if (!isEmptyOrPlaceholder(result)) return result

        // Without AD_EXPERIENCE, or when parsing yields null, the incoming tag comes back
        // unchanged.
        val experienceJson = macros["AD_EXPERIENCE"]
            ?.let { ExperienceParser.parse(it) } ?: return result

        // Prefer the end card markup, then fall back to the experience components
        val endCardHtml = experienceJson.optJSONObject("statemachine")
            ?.optJSONObject("states")
            ?.optJSONObject("endcard_0")
            ?.optJSONObject("meta")
            .let { extractHtml(it) }

        if (!isEmptyOrPlaceholder(endCardHtml)) return endCardHtml

        // For an object, key "1" is tried before "0"; for an array, index 1 before 0. An array of
        // length 1 yields element 0, and an empty array yields nothing.
        val componentHtml = when (val components = experienceJson.opt("components")) {
            is JSONObject -> components.optJSONObject("1") ?: components.optJSONObject("0")
            is JSONArray -> when {
                components.length() > 1 -> components.optJSONObject(1)
                components.length() > 0 -> components.optJSONObject(0)
                else -> null
            }
            else -> null
        }.let { extractHtml(it) }

        // If the component markup is unusable too, the incoming tag is returned as it was,
        // possibly a placeholder, and the caller filters it.
        if (!isEmptyOrPlaceholder(componentHtml)) result = componentHtml

        return result
    }

    private fun applyHtmlMacros(macros: Map<String, String>) {
        var rawHtml = macros.run {
            // The nullable equals treats a missing flag as false. A flag of "true" in any case
            // uses only EC_HTML, compressed. Otherwise ADM_HTML is preferred over EC_HTML, and a
            // blank prepared result becomes null.
            if (get("EC_HTML_COMPRESS").equals("true", ignoreCase = true)) {
                ClassUtils.compressHtml(get("EC_HTML"))
            } else {
                (get("ADM_HTML")?.takeIf { it.isNotBlank() } ?: get("EC_HTML")?.takeIf { it.isNotBlank() })?.let {
                    ClassUtils.prepareHtml(it)?.takeIf { s -> s.isNotBlank() }
                }
            }
        }

        rawHtml = resolveCurrentTag(macros, rawHtml)

        // A placeholder that survives resolution is stored as null html.
        html = rawHtml?.takeUnless { isEmptyOrPlaceholder(it) }
    }

    private fun sendDebugEventOnce(baseAd: BaseAd, wasSent: AtomicBoolean, eventTag: String) {
        safeRunCatching {
            // compareAndSet lets only the first caller per flag launch the report, and the ad is
            // serialized inside the coroutine.
            if (wasSent.compareAndSet(false, true)) {
                AppCoroutineScope.scope.launch {
                    val debugJson = JsonConverter.convertObjectToJson(baseAd).toString()
                    AdEventReporter.sendReport(
                        adUnitId = null,
                        reportType = LogCategory.DEBUG_VUNGLE,
                        eventTag = eventTag,
                        data = debugJson,
                        adRequestData = AdRequestData(placementId = baseAd.placementId, adSdk = AdSdk.VUNGLE)
                    )
                }
            }
        }
    }

    override fun attachAdView(adView: WeakReference<Any>) {
        // Extraction runs once per instance: a creative id read earlier blocks any repeat, while a
        // blank one allows retries.
        if (creativeId.isNotBlank()) return
        // Checked before the BaseAd cast, so hosts without the Vungle SDK return early.
        if (!ClassUtils.isClassAvailable("com.vungle.ads.BaseAd")) {
            return
        }
        val ad = adView.get() as? BaseAd ?: return

        safeRunCatching {
            // Set before the searches, so a non-blank id blocks later attempts even if the
            // searches below fail.
            creativeId = ad.creativeId.orEmpty()

            val adUnit = resolveAdUnit(ad)
            val macros = adUnit?.let { placementMacros(it) }

            // A missing ad unit or missing macros stops extraction, and the event is reported once
            // per process.
            if (adUnit == null || macros == null) {
                sendDebugEventOnce(ad, missingMacrosLogged, "waterfall_missing_macros")
                return@safeRunCatching
            }
            sessionId = macros["SESSION_ID"]?.takeIf { it.isNotBlank() }

            val videoUrl = findVideoUrl(macros)
            playbackType = if (videoUrl != null) AdType3.VIDEO else AdType3.NORMAL

            if (playbackType == AdType3.VIDEO) {
                adData = buildVideoJson(videoUrl, macros)
                adDataType = AdDataType.JSON
                // Full-screen formats with a video stop here with the video JSON; other formats
                // continue.
                if (adFormat.isFullScreenFormat()) {
                    return@safeRunCatching
                }
            }

            if (adFormat == AdFormat.NATIVE && ClassUtils.isClassAvailable("com.vungle.ads.NativeAd") && ad is NativeAd) {
                val privacyMacros = privacyMacros(adUnit)
                // A native ad without privacy assets keeps any video JSON built earlier and
                // reports the event once.
                if (privacyMacros == null) {
                    sendDebugEventOnce(ad, missingAssetsLogged, "waterfall_missing_assets")
                    return@safeRunCatching
                }
                adDataType = AdDataType.JSON
                adData?.optString("videoUrl", "")
                // The native JSON replaces the video JSON, and the video URL is added back only if
                // it starts with http.
                adData = buildNativeJson(ad, macros, privacyMacros)

                if (videoUrl != null && videoUrl.isNotBlank()) {
                    if (videoUrl.startsWith("http")) {
                        adData?.put("videoUrl", videoUrl)
                    }
                }
                return@safeRunCatching
            }

            // Anything that is not handled as JSON is treated as MRAID markup
            adDataType = AdDataType.MRAID
            // This also covers a video ad that is neither full-screen nor native: adData keeps its
            // video JSON, adDataType becomes MRAID, and html is derived from the macros.
            applyHtmlMacros(macros)
        }
    }

    override fun reloadAdConfig() {
        loadAdConfig()
    }

    /**
     * Returns only the JSON data; markup is read through wrapHtml.
     */
    override fun getData(): JSONObject? = adData

    override fun getAdType(): AdType2? = resolveAdType()
    override fun getAdDataType(): AdDataType = adDataType
    override fun getPlaybackType(): AdType3 = playbackType
    override fun getCreativeId(): String = creativeId
    override fun getSessionId(): String? = sessionId

    override fun reset() {
        html = null
        adData = null
        adUnit = null
        // Clearing the config makes later searches use the default depths until reloadAdConfig
        // runs.
        vungleAdConfig = null
    }

    init {
        loadAdConfig()
    }
}
