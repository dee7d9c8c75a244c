/*
 * Reads a PubMatic POBBidEvent and builds impression info for an openWrap bid, with the price
 * recorded in USD. It also stores the creative id and a VIDEO or HTML type. The bid's renderable
 * content is sorted into VAST or MRAID by its leading tag, and the getters expose the result.
 */
package p.haeg.adnetwork

import com.mibefen.sdk.engine.adformat.AdDataType
import com.mibefen.sdk.engine.adformat.AdFormat
import com.pubmatic.sdk.openwrap.core.POBBidEvent
import java.lang.ref.WeakReference
import org.json.JSONObject

class PubMaticBidData(private val adFormat: AdFormat) :
    AdExtractor<Any>() {

    private var mraidContent: String? = null
    private var vastContent: String? = null
    private var bidInfo: ImpressionTracker? = null
    private var bidData: JSONObject? = null
    private var creativeId: String = ""
    private var adType: CreativeType = CreativeType.UNKNOWN
    private var dataType: AdDataType = AdDataType.UNKNOWN

    override fun parseAdView(adView: WeakReference<Any>) {
        // A non-blank creativeId makes later calls return early. reset leaves creativeId, adType,
        // dataType and bidInfo in place, so a stored id still blocks parsing after reset.
        if (creativeId.isNotBlank()) return

        // The SDK class is checked before the cast, so a missing PubMatic SDK returns quietly
        // instead of failing.
        if (!CommonUtils.isClassAvailable("com.pubmatic.sdk.openwrap.core.POBBidEvent")) return

        // This is a hard cast: a cleared reference or an object of another type throws here.
        val bidEvent = adView.get() as POBBidEvent
        val bidObject = bidEvent.bid ?: return
        bidInfo = ImpressionTracker(
            networkName = bidObject.partnerName,
            bidType = "openWrap",
            bidValue = bidObject.price,
            bidCurrency = "USD",
            creativeId = bidObject.creativeId,
        )
        // A null creative id is stored as empty, which lets a later call parse again.
        creativeId = bidObject.creativeId ?: ""
        adType = if (bidObject.isVideo) CreativeType.VIDEO else CreativeType.HTML
        val renderableContent = bidObject.renderableContent
        // The match ignores case, so "<vast version" counts as VAST. Null content falls through to
        // MRAID with null mraidContent.
        if (renderableContent?.startsWith("<VAST", true) == true ||
            renderableContent?.startsWith("< VAST", true) == true
        ) {
            dataType = AdDataType.VAST
            vastContent = renderableContent
        } else {
            dataType = AdDataType.MRAID
            mraidContent = renderableContent
        }
    }

    override fun getAdDataType(): AdDataType {
        return dataType
    }

    override fun getAdType(): CreativeType {
        return adType
    }

    override fun getMraidContent(): String? {
        return mraidContent
    }

    override fun getCreativeId(): String {
        return creativeId
    }

    override fun getData(): JSONObject? {
        return bidData
    }

    override fun getVastContent(): String? {
        return vastContent
    }

    override fun getBidInfo(): ImpressionTracker? {
        return bidInfo
    }

    override fun reset() {
        mraidContent = null
        vastContent = null
        bidData = null
    }

    override fun release() {
        //do nothing here
    }
}
