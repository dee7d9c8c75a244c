/*
 * Turns a bid markup string, passed in through a weak reference, into JSON ad data. parseAdView
 * decodes the markup and reads the first bid's creative id and its "adm" payload. It stores that
 * payload as "ah_meta_data" and takes a VAST tag from its native video section. The VAST tag
 * decides between VIDEO and NORMAL. The getters return this stored state, and reset clears it so
 * the next parseAdView call can run again.
 */
package p.haeg.adnetwork

import com.mibefen.sdk.engine.adformat.AdDataType
import java.lang.ref.WeakReference
import java.net.URLDecoder
import org.json.JSONArray
import org.json.JSONObject

class BidMarkupAdData() : AdExtractor<Any>() {

    private var bidData: JSONObject? = null
    private var vastTag: String? = null
    private var creativeId: String = ""
    private var adType: CreativeType = CreativeType.UNKNOWN

    override fun parseAdView(adView: WeakReference<Any>) {
        val adMarkup = adView.get() as? String ?: return
        // bidData is set only at the end of a full pass, so an early return leaves it null and a
        // later call retries. creativeId may already have been written by then.
        if (bidData != null) return

        val decodedJson = decodeMarkup(adMarkup)
        val bidsJson = ActionRunner.findProperty(decodedJson, "bid") as JSONArray?
        val bidJson = bidsJson?.getJSONObject(0) ?: return
        creativeId = bidJson.optString("crid")
        val adMData = JsonReader.findString(bidJson, "adm") ?: return
        val mraidJson = ActionRunner.runSafely { JSONObject(adMData) } ?: return
        // The raw "adm" string is dropped from the bid and its parsed form is attached to the
        // decoded JSON under "ah_meta_data". The stored bidData therefore carries the parsed
        // payload.
        bidJson.remove("adm")
        decodedJson?.put("ah_meta_data", mraidJson)
        vastTag = (ActionRunner.findProperty(mraidJson.optJSONObject("native"), "video") as JSONObject?)
            ?.let { JsonReader.findString(it, "vasttag") }
        // A missing or blank VAST tag counts as NORMAL; any non-blank tag makes the creative
        // VIDEO.
        adType = if (vastTag.isNullOrBlank()) CreativeType.NORMAL else CreativeType.VIDEO
        bidData = decodedJson
    }

    // The markup is either a JSON wrapper with a URL-encoded "adMarkup" field or an encoded string
    fun decodeMarkup(encodedData: String): JSONObject? {
        return ActionRunner.runSafely {
            // A leading "{" selects the JSON wrapper path, and any other input goes to
            // CommonUtils.decodeString.
            val markup = if (encodedData.startsWith("{")) {
                val adMarkup = JSONObject(encodedData).optString("adMarkup") ?: return@runSafely null
                URLDecoder.decode(adMarkup, "utf-8")
            } else {
                CommonUtils.decodeString(encodedData)
            }
            // A null decoded markup gives a null result instead of attempting to parse.
            markup?.let { JSONObject(it) }
        }
    }

    override fun getFormat(): AdUnitType {
        return AdUnitType.NATIVE_BANNER_AD
    }

    override fun getAdDataType(): AdDataType {
        return AdDataType.JSON
    }

    override fun getAdType(): CreativeType {
        return adType
    }

    override fun getVastContent(): String? {
        return vastTag
    }

    override fun getCreativeId(): String {
        return creativeId
    }

    override fun getData(): JSONObject? {
        return bidData
    }

    override fun reset() {
        vastTag = null
        creativeId = ""
        bidData = null
        adType = CreativeType.UNKNOWN
    }

    override fun release() {
        //do nothing here
    }
}
