/*
 * Forwards each loadAd call to parseBid with this adapter's bidderUUID and catches any exception,
 * so loading never throws to the caller.
 */
package p.haeg.adnetwork

import java.lang.ref.WeakReference

class BidderAdapter(
    adnetworkParams: AdNetworkParams,
    val bidderUUID: String
) : BidderAdExtractor(adnetworkParams) {

    override fun loadAd(adView: WeakReference<Any?>) {
        try {
            parseBid(adView, bidderUUID)
        } catch (e: Exception) {
        }
    }
}
