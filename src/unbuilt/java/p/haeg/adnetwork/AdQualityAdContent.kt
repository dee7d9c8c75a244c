/*
 * Turns the raw creative string from the ad-quality properties into one of three forms: MRAID/HTML
 * markup, VAST video XML or an ad-markup JSON object. The extractor's read-only properties expose
 * the result. parseAdContent takes the declared content type for MRAID, VAST and UNKNOWN. Any
 * other type is parsed as a bid-response JSON, where "ext" feeds the bid info and "adm" is
 * classified. contentConsumed stops further parsing once a branch succeeds.
 */
package p.haeg.adnetwork

import com.mibefen.sdk.adapter.AdQualityAdNetworkProperties
import com.mibefen.sdk.engine.adformat.AdDataType
import org.json.JSONObject
import java.lang.ref.WeakReference
import java.util.concurrent.atomic.AtomicBoolean

class AdQualityAdContent(
    private val adQualityProperties: AdQualityAdNetworkProperties
) : AdExtractor<Any>() {

    /**
     * Whole bid-response object, filled only by the JSON branch and kept until clearContent.
     */
    private var rootJson: JSONObject? = null
    private var admJson: JSONObject? = null
    private var mraidContent: String? = null
    private var vastContent: String? = null

    private var bidInfo: ImpressionTracker? = null

    /**
     * MRAID/HTML is what the getters report before any parse, and after the UNKNOWN branch, which
     * leaves both fields untouched.
     */
    private var adDataType: AdDataType = AdDataType.MRAID
    private var contentFormat: AdType3 = AdType3.HTML
    override val contentType: AdDataType
        get() = adDataType

    override val contentSubType: AdType3
        get() = contentFormat

    override val mraidData: String?
        get() = mraidContent

    override val vastData: String?
        get() = vastContent

    override val data: JSONObject?
        get() = admJson

    override val creativeId: String?
        get() = adQualityProperties.creativeId

    /**
     * Set by every branch that finishes; an exception in the JSON branch leaves it false, so the
     * next call parses again.
     */
    private val contentConsumed = AtomicBoolean(false)

    override fun parseAdContent(adView: WeakReference<Any>) {
        // Once consumed, later calls keep the first result, even if the properties have changed
        // since.
        if (contentConsumed.get()) return
        when (adQualityProperties.contentType) {
            AdDataType.MRAID -> {
                mraidContent = adQualityProperties.content
                adDataType = AdDataType.MRAID
                contentFormat = AdType3.HTML
                contentConsumed.set(true)
            }

            AdDataType.VAST -> {
                vastContent = adQualityProperties.content
                adDataType = AdDataType.VAST
                contentFormat = AdType3.VIDEO
                contentConsumed.set(true)
            }

            AdDataType.UNKNOWN -> {
                contentConsumed.set(true)
            }

            else -> {
                try {
                    rootJson = JSONObject(adQualityProperties.content)
                    parseExtJson(rootJson?.optJSONObject("ext"))
                    // The checks run in order: a leading '{' wins over the VAST check, and
                    // anything matching neither is kept as HTML, e.g. "<div>ad</div>" becomes
                    // mraidData with subtype HTML.
                    val admString = rootJson?.optString("adm")?.trim()
                    if (admString != null && admString.startsWith("{")) {
                        // A malformed object throws here; the catch logs it, leaving rootJson set
                        // but the consumed flag false.
                        admJson = JSONObject(admString)
                        adDataType = AdDataType.JSON
                        contentFormat = AdType3.NORMAL
                    } else if (admString != null && AdUtils.isVastXml(admString)) {
                        vastContent = admString
                        adDataType = AdDataType.VAST
                        contentFormat = AdType3.VIDEO
                    } else {
                        mraidContent = admString
                        adDataType = AdDataType.MRAID
                        contentFormat = AdType3.HTML
                    }
                    contentConsumed.set(true)
                } catch (e: Exception) {
                    ErrorLogger.log(e)
                }
            }
        }
    }

    /**
     * Builds bid info from ext.targeting: hb_bidder gives the bidder, hb_pb the price (optDouble
     * yields NaN when absent) and ext.origbidcur the currency. With no targeting object, the bid
     * info keeps its earlier value; the returned targeting object is ignored by parseAdContent.
     */
    private fun parseExtJson(jsonData: JSONObject?): JSONObject? =
        SafeRunner.runSafely {
            val origBidCur = jsonData?.optString("origbidcur") ?: ""
            jsonData?.let { SafeRunner.getOrNull<JSONObject>(it, "targeting") }?.let { targetingJson ->
                setBidInfo(
                    ImpressionTracker(
                        bidIdentifier = targetingJson.optString("hb_bidder"),
                        demandSource = "examplepartner",
                        price = targetingJson.optDouble("hb_pb"),
                        currency = origBidCur,
                        aid = adQualityProperties.creativeId
                    )
                )
                targetingJson
            }
        }

    /**
     * Public, so callers can replace or null out the bid info set during parsing.
     */
    fun setBidInfo(info: ImpressionTracker?) {
        bidInfo = info
    }

    override fun getBidInfo(): ImpressionTracker? = bidInfo

    override fun onReset() {}
    /**
     * Drops only the parsed payloads; type, subtype, bid info and the consumed flag stay, so a
     * later parseAdContent returns early and the data getters report null.
     */
    override fun clearContent() {
        admJson = null
        rootJson = null
        mraidContent = null
        vastContent = null
    }
}
