/*
 * Wraps a banner ad view so the wrapper's queries can be answered from two sources: the mediation
 * data passed in at construction and an optional extractor. Container, unit id, slot id, size and
 * mediator come from `mediatorExtraData`. Creative info, request id and identifier come from the
 * extractor, so they turn null once it is cleared. The view is held only through a weak reference.
 * `clear()` drops all three references, after which the extractor-backed values fall back to null
 * or to the base class.
 */
package p.haeg.adnetwork

import android.app.Activity
import android.view.ViewGroup
import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import java.lang.ref.WeakReference

class FacebookBannerAd(
    adView: Any,
    private val mediatorExtraData: MediatorExtraData,
    private var extractor: AdExtractor<*>?
) : BaseAdWrapper(), AdWrapper2 {

    /**
     * Held weakly so this wrapper does not keep the ad view reachable once the view's owner lets
     * it go.
     */
    val adViewRef: WeakReference<Any> = WeakReference(adView)

    override val adSdk: AdSdk
        get() = AdSdk.FACEBOOK
    override val adInfo: AdType3
        get() = extractor?.adInfo ?: super.adInfo
    override val adContainer: ViewGroup?
        get() = mediatorExtraData.containerView as? ViewGroup
    override val adUnitId: String
        get() = mediatorExtraData.adUnitId
    override val unsupportedConfig: Nothing?
        get() = null
    override val unsupportedBanner: Nothing?
        get() = null
    override val creativeInfo: AdType2?
        get() = extractor?.creativeInfo
    override val requestId: String?
        get() = extractor?.requestId
    override val adIdentifier: String?
        get() = (extractor as? BannerExtractor)?.adIdentifier
    override val adSlotId: String?
        get() = mediatorExtraData.adSlotId
    override val bannerSize: AdSize
        get() = mediatorExtraData.getAdSize(AdFormat.BANNER)
    override val mediatorSdk: AdSdk
        get() = mediatorExtraData.mediatorSdk

    override fun getCreativeId2(objectToSearch: Any): String {
        // Lookup order: the mediator's creative id if it is neither null nor blank, then the
        // extractor's, then an empty string.
        return mediatorExtraData.getCreativeId(mediatorSdk, adSdk).takeIf { !it.isNullOrBlank() }
            ?: extractor?.creativeId ?: ""
    }

    override fun clear() {
        adViewRef.clear()
        mediatorExtraData.clear()
        // From here on `getExtractor()` returns null and `release()` does nothing.
        extractor = null
    }

    override fun onActivity(activity: Activity) {}
    override fun onAdShown() {}
    override fun onAdLoaded(data: Any?) {}
    override fun getExtractor(): AdExtractor<*>? = extractor

    /**
     * Unlike `clear()`, this keeps the extractor reference, so its values stay readable after
     * release.
     */
    override fun release() {
        extractor?.release()
    }
}
