/*
 * Pulls creative details out of a NativeAd when it is bound. It records the creative type and id,
 * and starts a JSON object with the title and description. It then looks for a video payload in
 * the ad. A non-blank payload is parsed as VAST XML, and its first ClickThrough becomes
 * landing_url. Otherwise it reads image and landing URLs from an object holding "ad_id", and falls
 * back to searches for whichever URL is still missing. Search depths come from the config that is
 * loaded at construction and reloaded by refreshConfig.
 */
package p.haeg.adnetwork

import android.util.Xml
import com.mibefen.sdk.configuration.model.adnetworks.RefGenericConfigAdNetworksDetails
import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdDataType
import com.mibefen.sdk.engine.adformat.AdFormat
import kotlinx.coroutines.launch
import org.json.JSONObject
import org.xmlpull.v1.XmlPullParser
import sg.bigo.ads.api.NativeAd
import java.io.StringReader
import java.lang.ref.WeakReference
import java.util.concurrent.atomic.AtomicBoolean

internal class BigoNativeAdAdapter : AdExtractor<Any>() {

    /**
     * Held weakly so the adapter does not by itself keep the bound view reachable.
     */
    private var adViewRef: WeakReference<Any>? = null
    private var creativeType: AdCreativeType = AdCreativeType.UNKNOWN
    private var creativeId: String? = null
    private var data: JSONObject? = null
    private var videoLink: String? = null
    private var applyCreativeData: BigoNativeAdConfig? = null
    private var adDataType: AdDataType = AdDataType.UNKNOWN

    companion object {
        /**
         * Shared by every instance, so once any adapter flips it to true, later calls to
         * launchLegacyExtractionOnce skip the report.
         */
        val initialized = AtomicBoolean(false)
    }

    init {
        loadConfig()
    }

    override fun bindAdView(adView: WeakReference<Any>) {
        adViewRef = adView
        // A view that is not a NativeAd is still stored, but the creative type, id and data from
        // any earlier bind stay as they were.
        val bigoAd = adView.get() as? NativeAd ?: return
        updateCreativeType(bigoAd)
        creativeId = bigoAd.creativeId
        // A new data object is built on each bind, and extractCreativeData depends on it being
        // non-null.
        data = JSONObject().apply {
            put("title", bigoAd.title)
            put("description", bigoAd.description)
        }
        extractCreativeData(bigoAd)
    }

    fun updateCreativeType(bigoAd: NativeAd) {
        try {
            // Any type other than VIDEO, including null, maps to NORMAL. If an exception is
            // thrown, the previous creativeType is kept.
            creativeType = if (bigoAd.creativeType == NativeAd.CreativeType.VIDEO)
                AdCreativeType.VIDEO else AdCreativeType.NORMAL
        } catch (e: Exception) {
            ErrorLogger.logError(e)
        }
    }

    override fun getCreativeType(): AdCreativeType = creativeType

    override fun getAdType(): AdViewType = AdViewType.NATIVE_AD

    /**
     * Returns an empty string when no creative id has been recorded.
     */
    override fun getCreativeId(): String = creativeId ?: ""

    override fun getVideoLink(): String? = videoLink

    override fun getData(): JSONObject? = data

    /**
     * creativeType, creativeId and adDataType are not reset here, so they keep their values from
     * the last bind.
     */
    override fun clearState() {
        adViewRef?.clear()
        adViewRef = null
        data = null
        videoLink = null
    }

    fun extractCreativeData(bigoAd: NativeAd) {
        // Returns at once if no NativeAd has been bound since the last clearState.
        val creativeObj = data ?: return

        val videoDataURLDetails = applyCreativeData?.videoDetails
        val videoRt = StringSearch.searchUncached(
            bigoAd,
            videoDataURLDetails?.key,
            videoDataURLDetails?.md
        )
        val extractedVideoCreatives = videoRt?.asString()

        // A null or blank payload selects JSON; anything else is taken as VAST and is also stored
        // as video_link.
        adDataType = if (!extractedVideoCreatives.isNullOrBlank()) {
            videoLink = extractedVideoCreatives
            creativeObj.put("video_link", videoLink)
            AdDataType.VAST
        } else {
            AdDataType.JSON
        }

        when (adDataType) {
            AdDataType.VAST -> {
                val parser = Xml.newPullParser().also {
                    // With namespace processing off, parser.name is the raw tag name, so a
                    // prefixed tag such as x:ClickThrough would not match.
                    it.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false)
                    it.setInput(StringReader(extractedVideoCreatives))
                }
                var event = parser.eventType
                var found: String? = null
                // Stops at the first non-blank ClickThrough or at the end of the document
                while (event != XmlPullParser.END_DOCUMENT && found.isNullOrBlank()) {
                    if (event == XmlPullParser.START_TAG && parser.name == "ClickThrough") {
                        // Moves to the tag's content. Surrounding whitespace is trimmed, so "  abc
                        // " becomes "abc". Whitespace-only content trims to blank, and the search
                        // goes on to the next tag. Malformed XML makes next() throw, and nothing
                        // in this method catches it.
                        parser.next()
                        found = parser.text?.trim()
                    }
                    event = parser.next()
                }
                // When no ClickThrough was found, found is null, and org.json's put with a null
                // value leaves landing_url absent.
                creativeObj.put("landing_url", found)
            }
            AdDataType.JSON -> {
                val hasImageAndLink = applyAdObjectFields(bigoAd, creativeObj)
                if (!hasImageAndLink) {
                    // The report is sent even when fillMissingUrls later finds both URLs.
                    launchLegacyExtractionOnce()
                    fillMissingUrls(bigoAd, creativeObj)
                }
            }
            else -> { /* no-op */ }
        }
    }

    fun launchLegacyExtractionOnce() {
        ActionRunner.runAction {
            // compareAndSet lets only the first caller launch the report, even when calls race.
            if (initialized.compareAndSet(false, true)) {
                AdInfoHolder.AppCoroutineScope.getScope().launch {
                    sendReport(
                        null,
                        LogCategory.DEBUG_BIGO,
                        "bigo_legacy_native_extraction",
                        null,
                        AdRequestData(null, AdSdk.BIGO_ADS)
                    )
                }
            }
        }
    }

    fun applyAdObjectFields(bigoAd: NativeAd, data: JSONObject): Boolean {
        // Looks for an object with an "ad_id" key inside the ad, searching to the configured depth
        // (5 by default). It returns false when none is found, so the caller falls back.
        val adObj = JsonFinder.findJsonObject(
            bigoAd,
            1,
            arrayOf("ad_id"),
            maxDepth = applyCreativeData?.adObjectDetails?.md ?: 5
        )
            ?: return false
        // Takes the "url" of the first element of the "images" array.
        val imageUrl = adObj.optJSONArray("images")?.optJSONObject(0)?.optStringOrNull("url")
        val clickUrl = adObj.optStringOrNull("land_url")

        if (imageUrl != null) {
            // A blank but non-null value is still stored, and the fallback can overwrite it later.
            data.put("image_url", imageUrl)
        }
        if (clickUrl != null) {
            data.put("landing_url", clickUrl)
        }
        // True only when both URLs are non-blank. For example, an image "" with a link "x" gives
        // false and triggers the fallback.
        return !imageUrl.isNullOrBlank() && !clickUrl.isNullOrBlank()
    }

    fun fillMissingUrls(bigoAd: NativeAd, data: JSONObject) {
        val imageUrl = data.optStringOrNull("image_url")
        if (imageUrl.isNullOrBlank()) {
            findImageUrl(bigoAd)?.let { data.put("image_url", it) }
        }
        val landingUrl = data.optStringOrNull("landing_url")
        if (landingUrl.isNullOrBlank()) {
            findLandingUrl(bigoAd)?.let { data.put("landing_url", it) }
        }
    }

    fun findImageUrl(bigoAd: NativeAd): String? {
        // Keeps the first non-empty, non-String array whose first element's class declares exactly
        // ml fields. If ml is null or the first element is null, no array matches.
        val imageRt = ObjectSearch.collectOfType(
            Array<Any?>::class.java, bigoAd,
            maxDepth = applyCreativeData?.imageDetails?.md ?: 2
        )
            .firstOrNull { arr ->
                arr.isNotEmpty() && arr.javaClass != Array<String>::class.java &&
                        (applyCreativeData?.imageDetails?.ml
                            ?: return@firstOrNull false) ==
                        arr[0]?.javaClass?.declaredFields?.size
            }
        return imageRt?.get(0)?.let { extractFirstUrl(it) }
    }

    fun findLandingUrl(bigoAd: NativeAd): String? {
        // Tries the description, then the call to action, and then the cached description search.
        // The first non-null URL wins.
        findLandingUrlFor(bigoAd.description, bigoAd, applyCreativeData)?.let {
            return it
        }
        findLandingUrlFor(bigoAd.callToAction, bigoAd, applyCreativeData)?.let {
            return it
        }
        return findDescriptionLandingUrl(bigoAd, applyCreativeData)
    }

    fun findDescriptionLandingUrl(
        bigoAd: NativeAd,
        creativeData: BigoNativeAdConfig?
    ): String? {
        val descObjRt = StringSearch.searchCached(
            PlayerType.BIGO_NATIVE_LANDING_PAGE_OBJ,
            bigoAd,
            bigoAd.description,
            creativeData?.descriptionLandingPageDetails?.md ?: 1
        )
        return extractFirstUrl(descObjRt?.value)
    }

    fun findLandingUrlFor(
        key: String,
        bigoAd: NativeAd,
        creativeData: BigoNativeAdConfig?
    ): String? {
        // The branches are checked in order by equality. If the description and call to action are
        // both "Install", callToActionDetails is chosen even when the key is the description. A
        // null choice falls back to alternativeLandingPage, then to default details.
        val searchData = when (key) {
            bigoAd.callToAction -> creativeData?.callToActionDetails
            bigoAd.description -> creativeData?.descriptionDetails
            bigoAd.title -> null
            else -> null
        } ?: creativeData?.alternativeLandingPage ?: RefGenericConfigAdNetworksDetails()

        val rt = StringSearch.searchUncached(
            bigoAd,
            key,
            searchData.md
        ) ?: return null
        val obj = rt.value ?: return null
        var cachedObj =
            fetchCachedObject(searchData.jsonMD, obj)
        if (cachedObj == null) {
            cachedObj =
                fetchCachedObject(
                    creativeData?.alternativeLandingPage?.jsonMD ?: 4,
                    obj
                )
        }
        return extractFirstUrl(cachedObj)
    }

    fun fetchCachedObject(md: Int?, obj: Any?): Any? {
        // Returns the value of the first LinkedHashMap found under obj within md levels, or null.
        return ObjectSearch.findResult(
            playerType = PlayerType.UNCACHEABLE,
            classType = LinkedHashMap::class.java,
            adObject = obj,
            maxDepth = md
        )?.value
    }

    fun extractFirstUrl(parentObj: Any?): String? {
        // Null when parentObj is null or UrlFinder reports no URL.
        return parentObj?.let { UrlFinder.findUrls(it, 0).firstOrNull() }
    }

    fun loadConfig() {
        // The as cast throws if the returned config is null or not a BigoNativeAdConfig, and
        // construction fails with it.
        applyCreativeData =
            ConfigManager.getInstance()
                .getAdConfig(AdSdk.BIGO_ADS, AdFormat.NATIVE) as BigoNativeAdConfig
    }

    override fun refreshConfig() {
        loadConfig()
    }
}
