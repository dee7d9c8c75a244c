/*
 * Wraps a Bigo Ads ad as an AdHolder and AdWrapper2, keeping the ad behind a weak reference and
 * passing each query to a collaborator. Markup, cached values, render type and view handler come
 * from the extractor, while size, ad unit, placement, container and mediator SDK come from
 * mediatorExtraData. onAdLoaded hands the held reference to the extractor for extraction. release
 * clears that reference and releases both collaborators.
 */
package p.haeg.adnetwork

import android.view.ViewGroup
import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import java.lang.ref.WeakReference

internal class BigoAdsAdapter(
    ad: Any,
    private val classNameList: List<String>,
    private val adFormat: AdFormat,
    private val mediatorExtraData: MediatorExtraData,
    private var extractor: AdExtractor<Any>,
    eventBus: EventBus
) : AdHolder(classNameList, eventBus), AdWrapper2 {

    init {
        set(WeakReference(ad))
    }

    override fun getAdMarkup(): String? {
        return extractor.urlFromValue
    }

    override fun getExtractor(): AdViewExtractor<Any> {
        return extractor
    }

    /**
     * Clears the referent and drops the reference before releasing the collaborators, so a later
     * onAdLoaded finds nothing and skips extraction.
     */
    override fun release() {
        super.release()
        get()?.clear()
        set(null)
        mediatorExtraData.release()
        extractor.release()
    }

    override fun onAdLoaded(data: Any?) {
        get()?.let { viewRef ->
            extractor.extractFromAdView(viewRef)
        }
    }

    override fun getExtraInfo(): String? {
        return extractor.getExtraData()
    }

    override fun reload() {
        extractor.reload()
    }

    /**
     * Ignores objectToSearch and returns whatever the extractor has already cached.
     */
    override fun getExtractedValue(objectToSearch: Any?): String {
        return extractor.getCachedData()
    }

    override fun getAdSize(): AdSize {
        return mediatorExtraData.getAdSize(adFormat)
    }

    override fun getAdUnitId(): String {
        return mediatorExtraData.adUnitId
    }

    override fun getAdType(): AdType3? {
        return extractor.adRenderType
    }

    override fun getPlacementId(): String? {
        return mediatorExtraData.getPlacementId()
    }

    override fun getEventName(): String {
        return ""
    }

    override fun getContainer(): ViewGroup? {
        return mediatorExtraData.getAdContainer() as? ViewGroup
    }

    override fun getAdViewHandler(): AdType2? {
        return extractor.getViewHandler()
    }

    override fun getMediatorSdk(): AdSdk {
        return mediatorExtraData.mediatorSdk
    }

    override fun getAdSdk(): AdSdk? {
        return AdSdk.BIGO_ADS
    }

    override fun getRequestHandle(): Nothing? {
        return null
    }


}
