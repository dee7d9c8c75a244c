/*
 * Reads creative details from a string ad payload for the interstitial and rewarded formats.
 * extract decodes payloads that are not raw JSON and URL-decodes the "adMarkup" value. It keeps
 * the first entry of seatbid.bid as rawData, then reads the creative id and data type from it, and
 * parseVideoSource sets the creative kind and markup. The getters only return these fields. reset
 * clears the data, id and markup so that extract will parse again.
 */
package p.haeg.adnetwork

import com.mibefen.sdk.engine.adformat.AdDataType
import com.mibefen.sdk.engine.adformat.AdFormat
import java.lang.ref.WeakReference
import java.net.URLDecoder
import org.json.JSONObject

class JsonAdAdapter(
    private val adFormat: AdFormat
) : AdExtractor<Any>() {

    private var rawData: JSONObject? = null

    private var creativeId: String? = null
    private var markup: String? = null

    private var creativeKind: AdType3 = AdType3.UNKNOWN
    private var dataType: AdDataType = AdDataType.JSON

    override fun extract(adView: WeakReference<Any>) {
        // Once a non-empty creative id is set, later calls do nothing until reset, so only the
        // first payload is parsed.
        if (!creativeId.isNullOrEmpty()) return
        if (adView.get() !is String) return
        CommonUtils.runSafely {
            var adObj = adView.get() as String
            // payloads that are not plain JSON have to be decoded first
            if (!adObj.startsWith("{")) {
                adObj = DataDecoder.decode(adObj)
            }

            CommonUtils.getValue<String>(JSONObject(adObj), "adMarkup")?.let {
                rawData = JSONObject(URLDecoder.decode(it, "utf-8"))
                    .optJSONObject("seatbid")?.optJSONArray("bid")?.getJSONObject(0)
            }

            // optString returns an empty string when crid is absent, so the guard above lets the
            // next extract call try again.
            creativeId = rawData?.optString("crid")

            rawData?.optJSONObject("ext")
                ?.optString("type")
                ?.let {
                    // Any type other than MRAID, in any case, gives JSON; if ext is missing,
                    // dataType keeps its previous value.
                    dataType = if (it.equals("MRAID", true)) AdDataType.MRAID else AdDataType.JSON
                }

            parseVideoSource()
        }
    }

    private fun parseVideoSource() {
        rawData?.let { data ->
            CommonUtils.getValue<JSONObject>(data, "videoSource")?.let {

                // A videoSource with an mp4 entry counts as video and leaves markup unchanged.
                // Otherwise the MRAID markup is preferred, and HTML is used only when that is
                // empty or absent.
                creativeKind = if (it.has("videoformat_mp4")) {
                    AdType3.VIDEO
                } else {
                    markup = it.optString("mraid")
                    if (markup.isNullOrEmpty()) markup = it.optString("html")
                    AdType3.HTML
                }
            }
        }
    }

    override fun getContent(adView: Any): String? {
        return markup
    }

    override fun getData(): JSONObject? {
        return rawData
    }

    override fun getCreativeType(): AdType3 = creativeKind

    override fun getAdDataType(): AdDataType = dataType

    override fun getMarkup(): String? = markup

    override fun reset() {
        rawData = null
        creativeId = null
        markup = null
    }

    /**
     * An empty string stands for a missing creative id.
     */
    override fun getCreativeId(): String = creativeId ?: ""

    override fun getAdView() = null

    override fun release() { }

    override fun getAdType(): AdType2? {
        return when (adFormat) {
            AdFormat.INTERSTITIAL -> AdType2.INTERSTITIAL_AD_JSON
            AdFormat.REWARDED -> AdType2.REWARDED_AD_JSON
            else -> null
        }
    }
}
