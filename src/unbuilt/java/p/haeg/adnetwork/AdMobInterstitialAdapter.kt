/*
 * Pulls the HTML and creative id out of an interstitial ad for the extractor pipeline. The
 * ADMOB/INTERSTITIAL config is loaded at construction and again on reset. bindAdView treats the ad
 * object as an encoded string, decodes it and parses its media JSON to fill html and creativeId.
 * findCreativeId returns that id when set; otherwise it resolves a string from the ad object
 * through the config and applies the network regex. clearHtml drops only the HTML, so the creative
 * id survives it.
 */
package p.haeg.adnetwork

import androidx.annotation.VisibleForTesting
import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdDataType
import com.mibefen.sdk.engine.adformat.AdFormat
import java.lang.ref.WeakReference
import java.util.regex.Pattern
import org.json.JSONObject

internal class AdMobInterstitialAdapter(
    private val mediatorSdk: AdSdk,
) : AdExtractor<Any?>() {
    private lateinit var config: AdMobInterstitialConfig
    override var creativeId = ""
    override val renderType = AdType3.HTML

    private var html: String? = null
    private var adViewContent: String? = null

    override val dataType: AdDataType
        get() = AdDataType.MRAID

    override fun getHtmlContent(): String? =
        AdUtils.getDefaultHtml(html)

    override fun getData(): Nothing? = null

    init {
        loadConfig()
    }

    override fun reset() {
        loadConfig()
    }

    override fun clearHtml() {
        html = null
    }

    override fun bindAdView(adView: WeakReference<Any?>) {
        // Binding only happens while no HTML is held, so a later bind after a successful parse
        // does nothing. An ad object that is not a String leaves adViewContent null and returns.
        if (html.isNullOrBlank()) {
            adViewContent = adView.get() as? String
            if (adViewContent == null) return
            ActionRunner.runSafely {
                ClassUtils.decodeContent(adViewContent)?.let { adContentDecoded ->
                    parseMediaPayload(adContentDecoded)
                }
            }
        }
    }

    override fun findCreativeId(objectToSearchIn: Any?): String? {
        // An id already found, by a parse or an earlier lookup, is returned without touching the
        // config.
        if (creativeId.isNotBlank()) {
            return creativeId
        }

        val s = config.resolveValue(objectToSearchIn, mediatorSdk, AdFormat.INTERSTITIAL)
        if (s != null) {
            creativeId = extractMatch(s, config.networkDetails?.reg).orEmpty()
        }
        return creativeId
    }

    @VisibleForTesting
    fun parseMediaPayload(decodedData: String) {
        // Invalid JSON throws here, and bindAdView wraps this call in runSafely. optValue is
        // called on the media object even when it is null.
        val mediaJson = JSONObject(decodedData).optJSONObject("media")
        creativeId = mediaJson.optValue<String>("creativeId").orEmpty()
        val content = mediaJson.optValue<String>("content")
        if (content != null) {
            val jsonObject = JSONObject(content)
            html = jsonObject.optValue<String>("ad_html")
            // The debug_dialog text is used only when media had no creativeId. Each cidOptions
            // regex is tried in order, and the first non-blank match wins.
            if (creativeId.isBlank()) {
                jsonObject.optValue<String>("debug_dialog")?.let { debugDialog ->
                    config.cidOptions?.let { options ->
                        for (option in options) {
                            creativeId = extractMatch(debugDialog, option.reg).orEmpty()
                            if (creativeId.isNotBlank()) break
                        }
                    }
                }
            }
        }
    }

    @VisibleForTesting
    fun extractMatch(
        from: String,
        reg: String?,
    ): String? {
        if (reg == null) {
            return null
        }
        // The pattern is compiled on every call, so an invalid reg throws PatternSyntaxException.
        val pattern = Pattern.compile(reg)
        for (i in 0..10) {
            val matcherIn = pattern.matcher(from)
            if (!matcherIn.find()) {
                continue
            } else {
                val matchString = pattern.matcher(from)
                // The pattern matches, so take the value after the first '=' of the match.
                while (matchString.find()) {
                    // The value after the first '=' is returned, e.g. "cid=123" gives "123"; a
                    // match with no value after '=' gives null.
                    return matchString.group(0)?.split("=")?.let {
                        // Trailing empty pieces are dropped before index 1 is taken: "a=b=c" gives
                        // "b", while "cid=" shrinks to ["cid"] and gives null.
                        it.dropLastWhile { element -> element.isEmpty() }.toTypedArray().getOrNull(1)
                    }
                }
                break
            }
        }
        return null
    }

    @VisibleForTesting
    fun loadConfig() {
        // The cast throws if the manager returns another config type for this key, and because
        // init calls this, construction fails the same way.
        this.config =
            ConfigManager.getInstance().getConfig(
                AdSdk.ADMOB,
                AdFormat.INTERSTITIAL,
            ) as AdMobInterstitialConfig
    }
}
