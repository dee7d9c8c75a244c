/*
 * Pulls the banner creative JSON out of a Pangle ad view, fills in a click target URL and reads
 * the creative id, using search settings from the Pangle banner config. bindAdView tries the
 * banner data search first, then the decrypted bid response on the AdSlot, then an alternative
 * search. Found results go through reportData, which forwards them to loadAdData on the UI thread.
 * data and creativeId stay cached, so later bindings can return early.
 */
package p.haeg.adnetwork

import android.webkit.URLUtil
import android.webkit.WebView
import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import com.bytedance.sdk.component.embedapplog.PangleEncryptManager
import com.bytedance.sdk.openadsdk.AdSlot
import java.lang.ref.WeakReference
import org.json.JSONObject

internal class PangleBannerAdapter : AdExtractor<Any>() {

    private var loadType: AdType3? = AdType3.NORMAL
    private var adType: AdType2 = AdType2.NATIVE_BANNER_AD
    private var data: JSONObject? = null
    private lateinit var config: PangleBannerConfig
    private var creativeId: String = ""
    private var adViewHolder: AdViewHolder<*>? = null

    init {
        loadConfig()
    }

    private fun fetchPangleData(view: Any) {
        data = findCachedJsonObjectBySearchConfig(
            PlayerType.PANGLE_JSON_BANNER_DATA_ALTERNATIVE,
            view,
            config.alternativeConfig.me,
            config.alternativeConfig.keys,
            config.alternativeConfig.md,
        )
        reportData(data)
    }

    @Suppress("UNCHECKED_CAST")
    private fun extractBannerData(view: Any): JSONObject? {
        return findCachedJsonObjectBySearchConfig(
            PlayerType.PANGLE_JSON_BANNER_DATA,
            view,
            config.dataConfig.me,
            config.dataConfig.keys,
            config.dataConfig.md,
        )
    }

    @Suppress("ReturnCount")
    private fun parseBidData(view: Any): JSONObject? = runAction {
        if (!ClassUtils.isClassAvailable("com.bytedance.sdk.openadsdk.AdSlot")) {
            return@runAction null
        }

        if (!ClassUtils.isClassAvailable("com.bytedance.sdk.component.embedapplog.PangleEncryptManager")) {
            return@runAction null
        }
        val adSlot = findInstanceInView(AdSlot::class.java, view, 0) ?: return@runAction null
        val encryptedData = adSlot.bidAdm ?: return@runAction null
        if (encryptedData.isBlank()) {
            return@runAction null
        }

        val jsonObject = JSONObject(encryptedData)
        val decrypted = jsonObject.optString("message")
        val json = PangleEncryptManager.decryptType4(decrypted)
        val jsonData = json.second
        if (jsonData.isBlank()) {
            return@runAction null
        }
        val finalJsonData = JSONObject(jsonData)

        val creiveExtractorConfig = config.creativeConfig

        // Only the first entry of the array named by the creative config key is kept. It is
        // wrapped as {"creative": ...} so it has the same shape as the banner search result.
        val creative = finalJsonData.optJSONArray(creiveExtractorConfig.key)?.optJSONObject(0)
        if (creative == null) {
            return@runAction null
        }
        return@runAction JSONObject().apply {
            put("creative", creative)
        }
    }

    /**
     * If data wraps the creative under "creative", URLs are read from the inner object but
     * target_url is written on the outer rootData.
     */
    private fun buildCreativeData(): JSONObject? = runAction {
        val rootData = this.data ?: return@runAction null
        val creative = rootData.optJSONObject("creative") ?: rootData
        val app = creative.optJSONObject("app")
        val dynamicCreative = creative.extractDynamicCreative()

        val candidates = listOf(
            dynamicCreative?.optString("target_url"),
            creative.optString("target_url"),
            app?.optString("download_url"),
            creative.optString("download_url"),
            creative.optJSONObject("deep_link")?.optString("fallback_url")
        )

        // The first http or https candidate wins, in list order. For example, an ftp target_url is
        // skipped and an https app download_url is used instead. With no valid URL, a package name
        // that is not blank and not the text "null" is turned into a Play Store URL.
        val fallbackUrl = candidates.firstOrNull { it.isValidUrl() } ?: listOf(
            app?.optString("package_name"),
            creative.optString("package_name")
        ).firstOrNull { !it.isNullOrBlank() && it != "null" }
            ?.let { AdUtils.buildPlayStoreUrl(it) }

        fallbackUrl?.let { rootData.put("target_url", it) }
    }

    private fun loadConfig() {
        // Runs from init and from reload. The cast throws a ClassCastException if the config
        // manager returns another config type.
        config = ConfigManager.instance().getConfig(
            AdSdk.PANGLE, AdFormat.BANNER
        ) as PangleBannerConfig
    }

    private fun JSONObject.extractDynamicCreative(): JSONObject? {
        // The dynamic creative may be an object or a JSON string. A string that does not parse
        // gives null.
        return when (val value = opt("dynamic_creative")) {
            is JSONObject -> value
            is String -> runCatching { JSONObject(value) }.getOrNull()
            else -> null
        }
    }

    private fun String?.isValidUrl(): Boolean {
        return this != null && (URLUtil.isHttpUrl(this) || URLUtil.isHttpsUrl(this))
    }

    private fun reportData(json: JSONObject?) = runAction {
        json.onUiThread { data ->
            loadAdData(data)
        }
    }

    override fun bindAdView(adView: WeakReference<Any>) {
        adView.get() ?: return
        val view = adView.get()
        // A non-blank creativeId together with data means an earlier binding already succeeded.
        if (creativeId.isNotBlank() && data != null) {
            return
        }
        view ?: return
        if (view is WebView) return
        // The bid response is only decrypted when the banner data search finds nothing.
        data = extractBannerData(view) ?: parseBidData(view)
        reportData(data?.optJSONObject("creative"))
        // The alternative search runs only when both searches failed, and it reports its own
        // result.
        if (data == null) {
            fetchPangleData(view)
        }
        buildCreativeData()

        // A missing object or value leaves an empty string, so the guard above keeps failing and
        // the next binding searches again.
        creativeId = findCachedJsonObjectBySearchConfig(
            PlayerType.PANGLE_JSON_BANNER_CREATIVE_ID,
            view,
            config.creativeIdConfig.me,
            config.creativeIdConfig.keys,
            config.creativeIdConfig.md
        )?.optString(config.creativeIdConfig.value, "") ?: ""
    }

    override fun reload() {
        loadConfig()
    }

    /**
     * creativeId is kept, but because data becomes null the guard in bindAdView lets the next
     * binding extract again.
     */
    override fun release() {
        adViewHolder?.clear()
        adViewHolder = null
        data = null
    }

    override fun getLoadType(): AdType3? {
        return loadType
    }

    override fun getCreativeId(): String {
        return creativeId
    }

    override fun getAdType(): AdType2 {
        return adType
    }

    override fun getData(): JSONObject? {
        return data
    }
}
