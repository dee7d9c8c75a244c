/*
 * Fetches the Nimbus bid for the given ad params when an in-app bidding view is set. It records
 * the creative id, an ad type and an impression tracker in "usd", then sorts the bid markup into
 * VAST or MRAID HTML. All results are kept on the instance. Once dataType1 leaves UNKNOWN, later
 * setAdView calls do nothing. A fetch that yields no markup leaves the type UNKNOWN, so the next
 * setAdView tries again.
 */
package p.haeg.adnetwork

import com.mibefen.sdk.engine.adformat.AdDataType
import com.mibefen.sdk.engine.adnetworks.inappbidding.InAppBidding
import java.lang.ref.WeakReference

class NimbusBidProvider(private val adNetworkParams: AdNetworkParams) : AdViewExtractor<InAppBidding> {

    var htmlMarkup: String? = null
        private set
    var vastMarkup: String? = null
        private set
    var adIdentifier: String = ""
        private set
    var adType2 = AdType3.UNKNOWN
        private set
    private var dataType1: AdDataType = AdDataType.UNKNOWN
    private var tracker: ImpressionTracker? = null

    /**
     * The VAST branch leaves adType2 as fetchBid set it (VIDEO or NORMAL), while the HTML branch
     * overrides it with HTML. Example: "  <?xml ..." is stored as VAST with its original leading
     * spaces.
     */
    private fun parseMarkup(content: String?) {
        try {
            content?.let {
                // Markup that opens, after any leading whitespace, with an XML prolog or a VAST root
                // element is taken as VAST; anything else is taken as MRAID HTML.
                val leading = it.trimStart()
                if (leading.startsWith("<?xml") || leading.startsWith("<VAST", ignoreCase = true)) {
                    dataType1 = AdDataType.VAST
                    vastMarkup = it
                } else {
                    dataType1 = AdDataType.MRAID
                    htmlMarkup = it
                    adType2 = AdType3.HTML
                }
            }
        } catch (ignore: Exception) {
        }
    }

    private fun fetchBid(): String? {
        NimbusResponseFinder.find(adNetworkParams)?.apply {
            bid?.let { bid ->
                bid.crid?.apply {
                    var formattedCrid: String? = this
                    // When the crid holds "<crid>", only the text from that tag to the end is
                    // kept, so "abc<crid>x" becomes "<crid>x". Otherwise the whole crid is kept.
                    formattedCrid?.indexOf("<crid>")?.let { tagIndex ->
                        if (tagIndex >= 0) {
                            formattedCrid = this?.substring(tagIndex, this.length)
                        }
                    }
                    adIdentifier = formattedCrid ?: ""
                }
                // Only the exact type "video" maps to VIDEO, and every other value maps to NORMAL.
                adType2 = if (bid.type == "video") AdType3.VIDEO else AdType3.NORMAL

                // The bid value is passed as a Double together with the fixed network label
                // "nimbus" and the currency "usd".
                this@NimbusBidProvider.tracker = ImpressionTracker(
                    bid.network,
                    "nimbus",
                    bid.bid_in_cents.toDouble(),
                    "usd",
                    adIdentifier
                )
                // This return exits fetchBid with the markup. With no response or no bid,
                // execution falls through to return null.
                return bid.markup
            }
        }
        return null
    }

    /**
     * No data object is exposed, so this always returns null.
     */
    override fun getData(): Void? = null

    val isVast
        get() = dataType1 == AdDataType.VAST

    override fun setAdView(inAppBiddingWeakRef: WeakReference<InAppBidding>) {
        // The bid markup is fetched and parsed only while the data type is still unknown
        if (dataType1 == AdDataType.UNKNOWN) {
            parseMarkup(
                fetchBid()
            )
        }
    }

    override fun getImpressionTracker(): ImpressionTracker? = tracker
}
