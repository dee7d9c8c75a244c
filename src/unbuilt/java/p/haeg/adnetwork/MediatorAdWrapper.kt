/*
 * Wraps a mediated ad, answering identity, size, SDK, placement and container queries from
 * MediatorExtraData and content, type, layout and impression queries from the extractor. The ad
 * object goes into the inherited viewRef at construction. onAdLoaded hands that same weak
 * reference to the extractor, and release tears down the base state before freeing the extractor
 * and clearing the extra data.
 */
package p.haeg.adnetwork

import android.view.ViewGroup
import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import java.lang.ref.WeakReference

internal class MediatorAdWrapper(
    adObject: Any,
    classNameList: List<String>?,
    val adFormat: AdFormat,
    val mediatorExtraData: MediatorExtraData,
    val extractor: AdExtractor<Any>,
    eventBus: EventBus
) : ActivityAwareAdWrapper(classNameList, eventBus), MediatedAdDetails {

    val classNames = classNameList

    init {
        // Lets the inherited getAdObject return the ad object and gives onAdLoaded a reference to
        // forward.
        viewRef = WeakReference(adObject)
    }

    override fun release() {
        // The base release clears viewRef's WeakReference, which is the same object passed to the
        // extractor in onAdLoaded, so the extractor's reference is already empty when
        // releaseResources runs.
        super.release()
        extractor.releaseResources()
        mediatorExtraData.clear()
    }

    override fun getAdUnitId(): String {
        return mediatorExtraData.adUnitId
    }

    override fun getObjectName(objectToSearch: Any?): String {
        return extractor.getObjectName()
    }

    override fun getAdSize(): AdSize {
        return mediatorExtraData.getAdSize(adFormat)
    }

    override fun getExtractor(): AdViewExtractor<*> {
        return extractor
    }

    override fun getMediatorSdk(): AdSdk {
        return mediatorExtraData.mediatorSdk
    }

    override fun getAdType(): AdContentType {
        return extractor.getAdType()
    }

    override fun getAdContent(): String? {
        return extractor.getAdContent()
    }

    override fun getExtraInfo(): String? {
        return extractor.getExtraInfo()
    }

    override fun getPlacementId(): String? {
        return mediatorExtraData.placementId
    }

    override fun getContainer(): ViewGroup? {
        // Unlike the base class, the container comes from the mediator data's adView rather than
        // viewRef.
        return mediatorExtraData.adView as? ViewGroup
    }

    override fun getLayoutInfo(): AdLayoutInfo {
        return extractor.getLayoutInfo()
    }

    override fun getIsSupported(): Boolean {
        return false
    }

    override fun getOptionalAd(): Nothing? {
        return null
    }

    override fun getNullAd(): Nothing? {
        return null
    }

    override fun onTrackImpression() {
        extractor.trackImpression()
    }

    override fun getAdSdk(): AdSdk {
        return mediatorExtraData.adNetworkSdk
    }

    override fun onAdLoaded(data: Any?) {
        // The data argument is ignored; the extractor receives the reference created in init.
        viewRef?.let {
            extractor.setAdReference(it)
        }
    }
}
