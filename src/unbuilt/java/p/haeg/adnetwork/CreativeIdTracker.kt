/*
 * Finds a cached JSON object for the ad view through JsonFinder, using the rewarded AdColony
 * lookup parameters from the config, and keeps the creative id found under info.metadata. Callers
 * run extract first and then read the id through getCreativeId. clear drops only the cached data
 * string and leaves the id as it is.
 */
package p.haeg.adnetwork

import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import java.lang.ref.WeakReference

internal class CreativeIdTracker(
    private val reflectionId: PlayerType,
    private val config: AdConfigHolder
) : AdExtractor<Any>() {

    private var isVideo: Boolean = false
    private var creativeId: String = ""
    private var cachedData: String? = null

    override fun extract(adView: WeakReference<Any>) {
        val adView = adView.get() ?: return
        // The lookup is skipped only when an id and cached data are both present. If either is
        // missing, every call searches again.
        if (creativeId.isNotBlank() && cachedData != null) {
            return
        }

        val raw = JsonFinder.findCachedJsonObject(
            reflectionId,
            adView,
            config.getParams().me,
            config.getParams().keys,
            config.getParams().getActualMd(
                AdSdk.ADCOLONY,
                AdFormat.REWARDED
            )
        )
        // A missing info or metadata object leaves the previous id unchanged. Metadata without
        // raw_ad_creative_id sets the id to an empty string.
        raw?.optJSONObject("info")?.optJSONObject("metadata")?.let {
            creativeId = it.optString("raw_ad_creative_id", "")
        }
    }

    override fun getAdType(): AdType3 {
        if (isVideo) {
            return AdType3.VIDEO
        }
        return AdType3.NORMAL
    }

    override fun release() {

    }

    override fun getCreativeId(): String? {
        return creativeId
    }

    override fun clear() {
        cachedData = null
    }

    override fun getData(): String? {
        return cachedData
    }

    override fun getHolder(): Nothing? {
        return null
    }
}
