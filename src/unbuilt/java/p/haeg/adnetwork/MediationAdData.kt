/*
 * Wraps a mediator's ad view, its quality properties and an extractor as one ad wrapper and
 * adapter state. Content, name, metadata and data type come from the extractor, while IDs and
 * format come from adProperties. The SDK type, validity, readiness and the null dialog, view and
 * player are fixed answers. onAdLoaded points the extractor at the loaded view through a weak
 * reference, releaseAd releases the extractor, and the lifecycle hooks do nothing.
 */
package p.haeg.adnetwork

import android.app.Activity
import android.view.ViewGroup
import com.mibefen.sdk.adapter.AdQualityAdNetworkProperties
import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdDataType
import java.lang.ref.WeakReference

class MediationAdData(
    override val mediator: AdSdk,
    val mediationView: Any?,
    val adProperties: AdQualityAdNetworkProperties,
    private val extractor: AdExtractor<Any>
) : AdAdapterState, AdWrapper2 {
    override fun getSdkType(): AdSdk {
        return AdSdk.PREBID_LIFE360
    }

    /**
     * Only JSON data counts as a native ad; every other data type reports no native format.
     */
    override fun getNativeFormat(): AdType2? {
        if (extractor.getDataType() == AdDataType.JSON) return AdType2.NATIVE_AD
        return null
    }

    override fun getAdFormatInfo(): AdSize {
        return AdSize(adProperties.adFormat)
    }

    override fun getDataType(): AdDataType {
        return extractor.getDataType()
    }

    /**
     * The argument is ignored, so the same creative ID is returned for any object.
     */
    override fun getCreativeIdFor(objectToSearch: Any?): String? {
        return adProperties.creativeId
    }

    override fun getMetadata(): AdType3 {
        return extractor.getMetadata()
    }

    /**
     * This returns the extractor's ad name, the same value as getAdName, while getAdUnitId comes
     * from adProperties.
     */
    override fun getAdUnit(): String {
        return extractor.getAdName()
    }

    override fun getAdName(): String {
        return extractor.getAdName()
    }

    override fun getAdUnitId(): String {
        return adProperties.mediationAdUnitId
    }

    /**
     * A view that is not a ViewGroup gives null.
     */
    override fun getMediationViewGroup(): ViewGroup? {
        return mediationView as? ViewGroup
    }

    override fun getExtractor(): AdViewExtractor<Any> {
        return extractor
    }

    override fun isValid(): Boolean {
        return true
    }

    override fun getAdDialog(): Void? {
        return null
    }

    override fun getAdView(): Void? {
        return null
    }

    override fun getAdPlayer(): Void? {
        return null
    }

    override fun isReady(): Boolean {
        return true
    }

    override fun onAdLoaded(adNetworkView: Any?) {
        extractor.setAdReference(WeakReference(adNetworkView))
    }

    override fun releaseAd() {
        extractor.release()
    }

    override fun canHandle(adRequestData: AdRequestData?): Boolean {
        return false
    }

    override fun onTagged(tagName: String?) {

    }

    override fun getAdContent(): String {
        return extractor.getAdContent()
    }

    override fun onAttached(masterActivity: Activity?) {
    }

    override fun onStop() {

    }

    override fun onStart() {

    }
}
