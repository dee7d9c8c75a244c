/*
 * Reads the hb_cache_id value from the ad source at construction and hands it to bindCacheId on
 * every binding, using an empty string when none was found. Failures are logged while loading and
 * ignored while binding.
 */
package p.haeg.adnetwork

import android.util.ArrayMap
import java.lang.ref.WeakReference

internal class PrebidCacheIdReader(adParams: AdNetworkParams,
                                   val uuidReflectionId: PlayerType
) : AdBaseAdapter(adParams) {

    private var cacheId: String? = null

    init {
        try {
            loadCacheId()
        } catch (e: Exception) {
            e.log()
        }
    }

    override fun bindAdView(adView: WeakReference<Any>) {
        try {
            bindCacheId(adView, cacheId.orEmpty())
        } catch (e: Exception) {
        }
    }

    @Suppress("UNCHECKED_CAST", "ReturnCount")
    private fun loadCacheId() {
        val adSource = adHolder.getAdSource() ?: return
        val extractedKey = searchValueObject(playerType = uuidReflectionId, adSource, target = "hb_cache_id", md = adConfig?.getDetails()?.md)?.value
        // The search result must be an ArrayMap holding a String under hb_cache_id. Anything else
        // leaves cacheId null.
        cacheId = (extractedKey as? ArrayMap<String, String>)?.get("hb_cache_id") as? String
    }

}
