/*
 * Turns ad markup JSON for one ad format into metadata: creative and ad ids, a video or normal ad
 * type, a JSON or MRAID data type, an HTML tag, and a normalized data object. loadFromAdView is
 * the entry point: it reads the string form of the ad view and either passes an adMarkup string to
 * parseAdJson or decompresses an adunit and passes the first ad's ad_markup to loadMarkup. Video
 * and native ads go through loadVideoAd, which builds the data object. Other ads go through
 * loadMraidMarkup, which decodes markup, falls back to template settings through resolveTag and
 * parseExperience, and stores processedHtml. All results live in private fields that the
 * overridden getters read after loading.
 */
package p.haeg.adnetwork

import android.webkit.URLUtil
import com.mibefen.sdk.engine.adformat.AdDataType
import com.mibefen.sdk.engine.adformat.AdFormat
import java.lang.ref.WeakReference
import org.json.JSONArray
import org.json.JSONObject

/**
 * Holds the extraction state for one ad; the getters return meaningful values only after
 * loadFromAdView or parseAdJson has run.
 */
internal class AdMarkupSource(private val adFormat: AdFormat) : AdExtractor<Any>() {

    /**
     * Set only by loadMraidMarkup and wrapDynamicHtml; it stays null when no candidate tag passes
     * isInvalidTag.
     */
    private var processedHtml: String? = null
    private var adId: String? = null
    /**
     * Empty string means no id was found; a blank value together with null data is what lets
     * loadFromAdView parse again.
     */
    private var creativeId: String = ""
    private var adType: AdType3 = AdType3.UNKNOWN
    private var dataType: AdDataType = AdDataType.UNKNOWN
    /**
     * Replaced as a whole by each loadVideoAd call; parseAdJson then adds the remaining raw keys
     * to it.
     */
    override var data: JSONObject? = null
    /**
     * Starts from the ad format; parseAdJson switches interstitial and rewarded ads to the _2
     * templates, and other formats keep this value.
     */
    private var templateType: AdType2 = when (adFormat) {
        AdFormat.INTERSTITIAL -> AdType2.INTERSTITIAL_AD_JSON
        AdFormat.REWARDED -> AdType2.REWARDED_AD_JSON
        else -> AdType2.NATIVE_AD
    }
    private var adViewText: String? = null

    /**
     * Resolves the ids before branching, so both the native path and the MRAID path report them.
     */
    private fun loadMarkup(content: JSONObject) {
        creativeId = resolveCreativeId(content)
        adId = content.optString("id", "")
        val template = content.optString("template_type", "")
        // The native template skips the video URL lookup, so loadVideoAd gets no URL and the data
        // object has no videoUrl key.
        if (template == "native") {
            adType = AdType3.NORMAL
            dataType = AdDataType.JSON
            loadVideoAd(content)
            return
        }

        val videoUrl = filterUrl(content.optString("videoUrl"))
            ?: filterUrl(content.optString("video_url"))
            ?: runSafely { optValue(content, "ORIGINAL_VIDEO_URL") as? String }
                ?.let { filterUrl(it) }

        if (!videoUrl.isNullOrBlank()) {
            adType = AdType3.VIDEO
            loadVideoAd(content, videoUrl)
            dataType = AdDataType.JSON
        } else {
            adType = AdType3.NORMAL
            dataType = AdDataType.MRAID
            // With no usable video URL, the ad is treated as MRAID HTML and no data object is
            // built here.
            loadMraidMarkup(content)
        }
    }

    /**
     * Rejects the text "null" as well as blank values, because optString can turn a JSON null into
     * that text.
     */
    private fun extractHtml(jsonObject: JSONObject?): String? {
        return jsonObject?.optString("html")?.takeIf {
            it.isNotBlank() && it != "null"
        }
    }

    private fun isHttpLink(url: String?): Boolean {
        return url != null && (URLUtil.isHttpUrl(url) || URLUtil.isHttpsUrl(url))
    }

    private fun filterUrl(url: String?): String? {
        return when {
            url.isNullOrBlank() -> null
            url == "null" -> null
            !isHttpLink(url) -> null
            else -> url
        }
    }

    /**
     * Tries candidates in a fixed order and returns the first one that is non-blank and not
     * "null": creativeId as Int, Long or String, then creative_id, then crid, then creativeId read
     * through optValue. For example {"creativeId": 12345} gives "12345", and {"creativeId": "",
     * "crid": "abc"} gives "abc". If nothing matches, the result is "".
     */
    private fun resolveCreativeId(decodedData: JSONObject): String {
        val creativeId1 = runSafely {
            val value = decodedData.opt("creativeId")
            when (value) {
                is Int -> value.toString()
                is Long -> value.toString()
                is String -> value
                else -> null
            }
        }?.takeIf { it.isNotBlank() && it != "null" }
        if (creativeId1 != null) {
            return creativeId1
        }

        val creativeId2 = decodedData.optString("creative_id")
            .takeIf { it.isNotBlank() && it != "null" }
        if (creativeId2 != null) {
            return creativeId2
        }

        val creativeId3 = decodedData.optString("crid")
            .takeIf { it.isNotBlank() && it != "null" }
        if (creativeId3 != null) {
            return creativeId3
        }

        val creativeId4 = runSafely {
            (optValue(decodedData, "creativeId") as? Int)
                ?.toString()
        }?.takeIf { it.isNotBlank() && it != "null" }
        if (creativeId4 != null) {
            return creativeId4
        }

        return runSafely {
            optValue(decodedData, "creativeId") as? String
        }?.takeIf { it.isNotBlank() && it != "null" } ?: ""
    }

    /**
     * A banner gets the native template only when its data was parsed as JSON; an MRAID banner and
     * any other unlisted format get null.
     */
    override fun getTemplate(): AdType2? {
        return when (adFormat) {
            AdFormat.INTERSTITIAL, AdFormat.REWARDED -> templateType
            AdFormat.NATIVE -> AdType2.NATIVE_AD
            AdFormat.BANNER -> if (dataType == AdDataType.JSON) AdType2.NATIVE_AD else null
            else -> null
        }
    }

    /**
     * Overwrites processedHtml with the tag as normalized by AdUtils; it becomes null when
     * nullIfEmptyTag rejects the tag against the dynamic div placeholder.
     */
    override fun wrapDynamicHtml(): String? {
        var tag = processedHtml
        tag = AdUtils.getDefaultHtml(tag)
        tag = AdUtils.nullIfEmptyTag(tag, "<div id=\"dynamic\"></div>")
        processedHtml = tag
        return processedHtml
    }

    /**
     * A tag is unusable when it is blank, when it is just an http or https URL, or when
     * lacksDynamicDiv reports it.
     */
    private fun isInvalidTag(tag: String?): Boolean {
        return tag.isNullOrBlank() || isHttpLink(tag) || lacksDynamicDiv(tag)
    }

    /**
     * Accepts the experience either as a JSONObject or as a string parsed by ExperienceParser; any
     * other value, or a failed parse, gives null.
     */
    private fun parseExperience(rawExp: Any?): String? {
        val experienceJson = when (rawExp) {
            is JSONObject -> rawExp
            is String -> ExperienceParser.parse(rawExp)
            else -> null
        } ?: return null

        // The end card meta HTML has first priority; the inner return exits parseExperience at
        // once when that HTML is valid.
        experienceJson.optJSONObject("statemachine")
            ?.optJSONObject("states")
            ?.optJSONObject("endcard_0")
            ?.optJSONObject("meta")
            ?.let { meta ->
                extractHtml(meta)?.takeUnless { isInvalidTag(it) }
                    ?.let { return it }
            }

        // Component selection prefers index 1 over index 0: an array of three objects uses the
        // second one, and an array of one uses the first. An object is checked for key "1" before
        // key "0".
        val componentTag = experienceJson.opt("components")
            ?.let { components ->
                when (components) {
                    is JSONObject ->
                        components.optJSONObject("1")
                            ?: components.optJSONObject("0")

                    is JSONArray ->
                        when {
                            components.length() > 1 -> components.optJSONObject(1)
                            components.length() > 0 -> components.optJSONObject(0)
                            else -> null
                        }

                    else -> null
                }
                    ?.let { extractHtml(it) }
                    ?.takeUnless { isInvalidTag(it) }
            }

        return componentTag
            ?.takeUnless { isInvalidTag(it) }
    }

    /**
     * True when AdUtils.nullIfEmptyTag returns null for this tag against the dynamic div
     * placeholder.
     */
    private fun lacksDynamicDiv(adTag: String?): Boolean {
        val nullified = AdUtils.nullIfEmptyTag(adTag, "<div id=\"dynamic\"></div>")
        return null == nullified
    }

    /**
     * Looks for markup in adm first and then in adMarkup, keeping the first value that is not
     * blank and not "null".
     */
    private fun loadMraidMarkup(content: JSONObject) {
        var adm: String? = content.optString("adm")
            .takeIf { it.isNotBlank() && it != "null" }

        if (adm == null) {
            adm = content.optString("adMarkup")
                .takeIf { it.isNotBlank() && it != "null" }
        }

        var decodedHtml: String? = null
        // The compressed flag may be a boolean true or the text "true" in any case; only then is
        // the markup decompressed, otherwise it goes through ClassUtils.expand.
        if (adm != null) {
            decodedHtml =
                if (content.optBoolean("isCompressed", false)
                    || content.optString("isCompressed").equals("true", ignoreCase = true)
                ) {
                    ClassUtils.decompress(adm)
                } else {
                    ClassUtils.expand(adm)
                }
        }

        // When the decoded markup is unusable, ADM_HTML is tried before EC_HTML. The single
        // EC_HTML_COMPRESS flag, as a boolean or as the text "true", decides decoding for
        // whichever candidate is chosen.
        if (isInvalidTag(decodedHtml)) {
            val normal = content.optJSONObject("template_settings")
                ?.optJSONObject("normal_replacements")

            val candidateHtml = normal?.optString("ADM_HTML")
                ?.takeUnless { it.isNullOrBlank() || it == "null" }
                ?: normal?.optString("EC_HTML")
                    ?.takeUnless { it.isNullOrBlank() || it == "null" }

            if (candidateHtml != null) {
                decodedHtml =
                    if (normal != null && normal.optBoolean("EC_HTML_COMPRESS")) {
                        ClassUtils.decompress(candidateHtml)
                    } else if (normal?.optString("EC_HTML_COMPRESS")
                            ?.equals("true", ignoreCase = true) == true
                    ) {
                        ClassUtils.decompress(candidateHtml)
                    } else {
                        ClassUtils.expand(candidateHtml)
                    }
            }
        }

        // resolveTag can still return an invalid tag, so the result is checked again; an invalid
        // result is stored as null.
        processedHtml = resolveTag(content, decodedHtml).takeUnless { isInvalidTag(it) }
    }

    /**
     * Returns the initial tag unchanged when it is already valid or when template_settings is
     * missing. Otherwise it tries the AD_EXPERIENCE in the normal replacements, then the one in
     * the cacheable replacements, and keeps the first valid result.
     */
    private fun resolveTag(
        content: JSONObject,
        initialTag: String?,
    ): String? {
        var finalTag: String? = initialTag

        if (isInvalidTag(finalTag)) {
            val templateSettings = content.optJSONObject("template_settings") ?: return finalTag
            val normalData = templateSettings.optJSONObject("normal_replacements")
            val cacheableData = templateSettings.optJSONObject("cacheable_replacements")

            if (normalData != null) {
                val candidateNormal = parseExperience(normalData.opt("AD_EXPERIENCE"))
                if (!isInvalidTag(candidateNormal)) {
                    finalTag = candidateNormal
                }
            }

            if (isInvalidTag(finalTag) && cacheableData != null) {
                val candidateCacheable = parseExperience(cacheableData.opt("AD_EXPERIENCE"))
                if (!isInvalidTag(candidateCacheable)) {
                    finalTag = candidateCacheable
                }
            }
        }

        return finalTag
    }

    /**
     * Returns the first URL that passes filterUrl, checked in this order: the cacheable APP_ICON
     * and MAIN_IMAGE, top-level icon and image, native assets, the iconUrl and image_link fields,
     * APP_ICON and MAIN_IMAGE through extractStringValue, and finally iconUrl or icon read through
     * optValue. It returns null when none qualifies.
     */
    private fun resolveImageUrl(
        cacheable: JSONObject?,
        content: JSONObject,
    ): String? {
        val imageFromCacheableApp = runSafely {
            cacheable?.optJSONObject("APP_ICON")
                ?.optString("url")
        }?.let { filterUrl(it) }
        if (imageFromCacheableApp != null) {
            return imageFromCacheableApp
        }

        val imageFromCacheableMain = runSafely {
            cacheable?.optJSONObject("MAIN_IMAGE")
                ?.optString("url")
        }?.let { filterUrl(it) }
        if (!imageFromCacheableMain.isNullOrBlank()) {
            return imageFromCacheableMain
        }

        val iconValue = content.opt("icon")
        // mainImage is used only when the image key is absent; an image key holding an invalid URL
        // still blocks it.
        val imageValue = content.opt("image") ?: content.opt("mainImage")

        val iconRawUrl = when (iconValue) {
            is JSONObject -> iconValue.optString("url")
            is String -> iconValue
            else -> null
        }
        val imageRawUrl = when (imageValue) {
            is JSONObject -> imageValue.optString("url")
            is String -> imageValue
            else -> null
        }

        val topLevelIcon = iconRawUrl?.let { filterUrl(it) }
        if (topLevelIcon != null) {
            return topLevelIcon
        }

        val topLevelImage = imageRawUrl?.let { filterUrl(it) }
        if (!topLevelImage.isNullOrBlank()) {
            return topLevelImage
        }

        val nativeObj = content.optJSONObject("native")
        if (nativeObj != null) {
            val assets = nativeObj.optJSONArray("assets")
            if (assets != null) {
                var iconUrl: String? = null
                var imageUrl: String? = null
                // Asset type 1 is preferred; otherwise the first type 3 asset is used
                for (i in 0 until assets.length()) {
                    val asset = assets.optJSONObject(i)
                    val img = asset?.optJSONObject("img") ?: continue
                    val url = img.optString("url") ?: continue
                    val validUrl = filterUrl(url) ?: continue
                    val type = img.optInt("type")
                    // For assets in the order [type 3 A, type 1 B, type 3 C], the loop stops at B
                    // and returns it. For [type 3 A, type 3 C], it returns A, because a later type
                    // 3 asset never replaces an earlier one.
                    when (type) {
                        1 -> {
                            iconUrl = validUrl; break
                        }

                        3 -> if (imageUrl == null) {
                            imageUrl = validUrl
                        }
                    }
                }
                if (iconUrl != null) {
                    return iconUrl
                }
                if (imageUrl != null) {
                    return imageUrl
                }
            }
        }

        val iconUrlField = filterUrl(content.optString("iconUrl"))
        if (iconUrlField != null) {
            return iconUrlField
        }
        val imageLinkField = filterUrl(content.optString("image_link"))
        if (imageLinkField != null) {
            return imageLinkField
        }

        val appIcon = filterUrl(extractStringValue(content, "APP_ICON"))
        if (appIcon != null) {
            return appIcon
        }

        val mainImage = filterUrl(extractStringValue(content, "MAIN_IMAGE"))
        if (mainImage != null) {
            return mainImage
        }

        val reflectedIcon = runSafely {
            (optValue(content, "iconUrl") as? String)?.let { filterUrl(it) }
                ?: (optValue(content, "icon") as? String)?.let { filterUrl(it) }
        }
        if (reflectedIcon != null) {
            return reflectedIcon
        }

        return null
    }

    /**
     * Returns "" rather than null when nothing usable is found, and the callers' filterUrl then
     * turns that "" into null.
     */
    private fun extractStringValue(
        content: JSONObject,
        key: String,
    ): String {
        return runSafely {
            // Try JSONObject accessor
            val objVal = optValue(content, key) as JSONObject?
            if (objVal != null) {
                val asUrl = objVal.optString("url")
                if (!asUrl.isNullOrBlank() && asUrl != "null") {
                }
            }
            // Try String accessor
            val strVal = optValue(content, key) as String?
            strVal.takeIf { !it.isNullOrBlank() && it != "null" } ?: ""
        } ?: ""
    }

    /**
     * Resolves the click-through URL in this order: CTA_BUTTON_URL from the normal replacements,
     * then landingPage, then ctaButtonUrl. Next it builds a store URL from APP_STORE_ID,
     * ad_market_id or appStoreId, and last it repeats these lookups through optValue.
     */
    private fun resolveLandingUrl(
        normal: JSONObject?,
        content: JSONObject,
    ): String? {
        return runSafely {
            var landingUrl =
                normal?.optString("CTA_BUTTON_URL")
                    ?.let { filterUrl(it) }
                    ?.takeUnless { it.isNullOrBlank() }

            if (landingUrl.isNullOrBlank()) {
                landingUrl =
                    filterUrl(content.optString("landingPage"))
                        ?.takeUnless { it.isNullOrBlank() }
                        ?: filterUrl(content.optString("ctaButtonUrl"))
                            ?.takeUnless { it.isNullOrBlank() }
            }

            if (landingUrl.isNullOrBlank()) {
                // The store id sources are tried in order, so ad_market_id wins over appStoreId
                // when both are present; AdUtils.buildPlayStoreUrl turns the id into the landing
                // URL.
                val appStoreId =
                    normal?.optString("APP_STORE_ID")?.takeIf {
                        it.isNotBlank() && it != "null"
                    }
                        ?: content.optString("ad_market_id")?.takeIf {
                            it.isNotBlank() && it != "null"
                        }
                        ?: content.optString("appStoreId")?.takeIf {
                            it.isNotBlank() && it != "null"
                        }

                if (!appStoreId.isNullOrBlank()) {
                    landingUrl = AdUtils.buildPlayStoreUrl(appStoreId)
                }
            }

            if (landingUrl.isNullOrBlank()) {
                landingUrl = runSafely {
                    (optValue(content, "CTA_BUTTON_URL") as? String)?.let { filterUrl(it) }
                        ?: (optValue(content, "landingPage") as? String)?.let { filterUrl(it) }
                        ?: (optValue(content, "ctaButtonUrl") as? String)?.let { filterUrl(it) }
                }

                if (landingUrl.isNullOrBlank()) {
                    val reflAppStore =
                        runSafely {
                            (optValue(content, "APP_STORE_ID") as? String)
                                ?.takeIf { it.isNotBlank() && it != "null" }
                        }
                    if (!reflAppStore.isNullOrBlank()) {
                        landingUrl = AdUtils.buildPlayStoreUrl(reflAppStore)
                    }
                }

                if (landingUrl == null) {
                    val reflAdMarket =
                        runSafely {
                            (optValue(content, "ad_market_id") as? String)
                                ?.takeIf { it.isNotBlank() && it != "null" }
                        }
                    if (!reflAdMarket.isNullOrBlank()) {
                        landingUrl = AdUtils.buildPlayStoreUrl(reflAdMarket)
                    }
                }
            }

            landingUrl
        }
    }

    /**
     * Builds a new data object from the template replacements and the top-level fields. It
     * replaces any earlier data, and the assignment happens only if the whole block completes.
     */
    private fun loadVideoAd(
        content: JSONObject,
        extractedVideoUrl: String? = null,
    ) {
        runSafely {
            val templateSettings = content.optJSONObject("template_settings")
            val normalData = templateSettings?.optJSONObject("normal_replacements")
            val cacheableData = templateSettings?.optJSONObject("cacheable_replacements")

            // The title falls back from APP_NAME to title to adTitle, and the first value that is
            // not blank and not "null" wins.
            val title = normalData?.optString("APP_NAME")?.takeIf {
                it.isNotBlank() && it != "null"
            } ?: content.optString("title")?.takeIf {
                it.isNotBlank() && it != "null"
            } ?: content.optString("adTitle")?.takeIf {
                it.isNotBlank() && it != "null"
            } ?: ""

            // The description falls back in this order: APP_DESCRIPTION, APP_LONG_DESCRIPTION,
            // description, adBody, body.
            val text = normalData?.optString("APP_DESCRIPTION")?.takeIf {
                it.isNotBlank() && it != "null"
            } ?: normalData?.optString("APP_LONG_DESCRIPTION")?.takeIf {
                it.isNotBlank() && it != "null"
            } ?: content.optString("description")?.takeIf {
                it.isNotBlank() && it != "null"
            } ?: content.optString("adBody")?.takeIf {
                it.isNotBlank() && it != "null"
            } ?: content.optString("body")?.takeIf {
                it.isNotBlank() && it != "null"
            } ?: ""

            val landingPage = resolveLandingUrl(normalData, content)

            val videoUrl = extractedVideoUrl

            val imageLink = resolveImageUrl(cacheableData, content)

            val trackers = JSONArray().apply {
                content.optJSONArray("trackingUrls")?.let { arr ->
                    for (i in 0 until arr.length()) {
                        val value = arr.optString(i)
                        if (value.isNotBlank() && value != "null") {
                            put(value)
                        }
                    }
                }
            }

            // Each key is written only when it has a value, so consumers must treat every key as
            // optional; the image URL is stored under both image_link and iconUrl.
            val dataJson = JSONObject().apply {

                if (!landingPage.isNullOrBlank()) put("landingPage", landingPage)
                text.takeIf { it.isNotBlank() }?.let { put("description", it) }
                title?.takeIf { it.isNotBlank() }?.let { put("title", it) }
                imageLink?.takeIf { it.isNotBlank() }?.let {
                    put("image_link", it)
                    put("iconUrl", it)
                }
                videoUrl?.let { put("videoUrl", it) }
                if (trackers.length() > 0) put("trackers", trackers)
            }

            data = dataJson
        }
    }

    /**
     * Marks the data as JSON before parsing, so dataType stays JSON even if parsing fails later;
     * the ad id is not set on this path.
     */
    fun parseAdJson(adJson: String) {
        try {
            dataType = AdDataType.JSON

            templateType = when (adFormat) {
                AdFormat.INTERSTITIAL -> AdType2.INTERSTITIAL_AD_JSON_2
                AdFormat.REWARDED -> AdType2.REWARDED_AD_JSON_2
                else -> templateType
            }

            // An unparseable string becomes an empty object, which yields an empty creative id and
            // a data object holding only the keys that could be derived.
            val encodedData = ExperienceParser.parse(adJson) ?: JSONObject()

            creativeId = resolveCreativeId(encodedData)

            val videoSourceMap = encodedData.optJSONObject("videoSource")

            var videoUrl = filterUrl(encodedData.optString("videoUrl"))
                ?: filterUrl(encodedData.optString("video_url"))

            if (
                (videoUrl.isNullOrBlank())
                && videoSourceMap != null
            ) {
                videoUrl = videoSourceMap.keys()
                    ?.asSequence()
                    ?.firstNotNullOfOrNull { key ->
                        val value = videoSourceMap.opt(key)
                        when (value) {
                            is String ->
                                if (value.endsWith(".mp4", ignoreCase = true)) filterUrl(value) else null

                            else -> null
                        }
                    }
            }

            // This second lookup runs only when optJSONObject found no videoSource object; it then
            // reads the key through optValue.
            if (videoUrl.isNullOrBlank() && videoSourceMap == null) {
                val videoSourceOpt = runSafely {
                    optValue(encodedData, "videoSource") as? JSONObject
                }
                videoUrl = videoSourceOpt
                    ?.keys()
                    ?.asSequence()
                    ?.firstNotNullOfOrNull { key ->
                        when (val value = videoSourceOpt.opt(key)) {
                            is String ->
                                if (value.endsWith(".mp4", ignoreCase = true)) filterUrl(value) else null

                            else -> null
                        }
                    }
            }

            if (videoUrl.isNullOrBlank()) {
                videoUrl = runSafely {
                    (optValue(encodedData, "ORIGINAL_VIDEO_URL") as? String)
                        ?.let { filterUrl(it) }
                }
            }

            adType = if (!videoUrl.isNullOrBlank()) {
                AdType3.VIDEO
            } else {
                AdType3.NORMAL
            }

            // Called whether or not a video URL was found; with no URL the data object simply has
            // no videoUrl key.
            loadVideoAd(encodedData, videoUrl)

            // Copy the remaining top-level keys of the decoded ad into the extracted data
            encodedData.keys().forEach { key ->
                if (data?.has(key) == false) {
                    // Raw keys never overwrite keys that loadVideoAd derived; if loadVideoAd
                    // produced no data, nothing is copied.
                    data?.put(key, encodedData.opt(key))
                }
            }
        } catch (e: Exception) {
            // A failure here leaves any fields already assigned, such as dataType, templateType or
            // creativeId, in place.
            log(e)
        }
    }

    /**
     * Stores the string form of the referent, which is "null" once it has been collected. Parsing
     * runs only while no creative id and no data exist, so repeated calls do not reparse a loaded
     * ad.
     */
    override fun loadFromAdView(adView: WeakReference<Any>) {
        adViewText = "${adView.get()}"
        if (creativeId.isBlank() && data == null) {
            try {
                val root = adViewText?.let { ExperienceParser.parse(it) }
                val adMarkup = root?.optString("adMarkup", "")?.takeIf {
                    it.isNotBlank() && it != "null"
                }
                // An embedded adMarkup string takes priority over the adunit path and goes through
                // parseAdJson.
                if (adMarkup != null) {
                    parseAdJson(adMarkup)
                    return
                }

                // The adunit field is decompressed, and a null or blank result ends loading
                // silently.
                val decompressedAdUnit = ClassUtils.decompress(
                    if (root != null) root.optString("adunit") else null
                )?.takeUnless { it.isBlank() } ?: return

                // Only the ad_markup of the first entry in ads is loaded; an empty ads array loads
                // nothing.
                ExperienceParser.parse(decompressedAdUnit)
                    ?.optJSONArray("ads")
                    ?.takeIf { it.length() != 0 }
                    ?.let { ads ->
                        ads.optJSONObject(0)
                            ?.optJSONObject("ad_markup")
                            ?.let { markup ->
                                loadMarkup(markup)
                            }
                    }
            } catch (_: Exception) {
            }
        }
    }

    /**
     * Clears only the HTML, the data and the view text; the ids and types stay, so a non-blank
     * creative id still blocks a new load in loadFromAdView.
     */
    override fun reset() {
        processedHtml = null
        data = null
        adViewText = null
    }

    override fun onDestroy() {
    }

    /**
     * Stays UNKNOWN until one of the loading paths sets it.
     */
    override fun getDataType(): AdDataType = dataType

    override fun getAdType(): AdType3 = adType

    override fun getCreativeId(): String = creativeId

    override fun getAdId(): String? = adId

}
