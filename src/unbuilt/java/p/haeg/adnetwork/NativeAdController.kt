/*
 * Analysis controller for native ads. Creating any instance marks native initialization as
 * successful in the shared registry. analyzeAd runs the internal analysis and returns a ready
 * result if there is one. If not, it reports the ad through ActionRunner. It then returns
 * INVALID_AD_OBJECT for a bad ad object, or else starts evaluation and returns null. The created,
 * loaded, content-ready and displayed callbacks do nothing, and verifyAdContent returns
 * DO_NOT_WAIT for any input.
 */
package p.haeg.adnetwork

import com.mibefen.sdk.adapter.AdQualityListener
import com.mibefen.sdk.adapter.VerificationStatus
import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import com.mibefen.sdk.engine.mediators.AHAnalyzeListener
import com.mibefen.sdk.engine.mediators.AdAnalysisParameters
import com.mibefen.sdk.engine.mediators.AdAnalysisResult
import kotlinx.coroutines.CoroutineScope

open class NativeAdController<T>(
    mediationParams: MediationParams?
) : AdAnalyzer<T>, AdEventHandler, AdLifecycle {


    override var analysisParams: AdAnalysisParameters? = null
    override var adObjectHolder: AdObjectHolder? = null
    override var adConfig: AdMobAdapterFactory? = null
    override var mediationParams: MediationParams? = mediationParams
    override var adNetworkListener: AdNetworkListener<T>? = null
    override var adListener: DataEnricher? = null
    override val eventTracker: AdNetworkInfo = AdNetworkInfo()
    override val scope: CoroutineScope = AppCoroutineScope.getScope()
    override val scopeHolder: EventBus = EventBus(scope)


    init {
        // The status is written on every construction, so later instances simply set it again.
        AdInitRegistry.getInstance().statuses[AdFormat.NATIVE] = InitStatus.SUCCESS_INIT
    }

    override fun onAdObjectCreated(adObject: Any, adFormat: AdFormat) {

    }

    override fun onAdObjectLoaded(adObject: Any, adFormat: AdFormat) {

    }

    override fun analyzeAd(
        data: AdAnalysisParameters, listener: AHAnalyzeListener?
    ): AdAnalysisResult? {

        analyzeAdInternal(data, listener)

        // A non-null result goes to the listener and is returned at once, so no reporting or
        // evaluation happens on this path.
        analyzeAdResult(data)?.let {
            listener?.onAdAnalyzed(it, data.mapToAnalysisInfo())
            return it
        }

        ActionRunner.run {
            // The reported object comes from the stored analysisParams, not from the data
            // argument, and the cast to T is unchecked.
            reportNativeAd(analysisParams?.adObject as T?)
        }

        // Reporting has already been started even when the ad object then proves invalid. The
        // invalid case notifies the listener and InvalidAdReporter before returning.
        if (isAdObjectInvalid()) {
            val invalidResult = AdAnalysisResult.INVALID_AD_OBJECT
            listener?.onAdAnalyzed(invalidResult, data.mapToAnalysisInfo())
            InvalidAdReporter.report("Native Ad", data)
            return invalidResult
        }

        // A null return means no result yet; this method does not call the listener on this path.
        evaluateAd()
        return null
    }

    override fun verifyAdContent(
        adObject: Any,
        adContent: String?,
        adNetworkSdk: AdSdk,
        mediationUnitId: String?,
        adNetworkUnitId: String?,
        mediationCid: String?,
        adNetworkCid: String?,
        extraData: Map<String, Any>?,
        mediationEvent: MediationEvent
    ): VerificationStatus {
        // DO_NOT_WAIT is returned whatever the arguments are.
        return VerificationStatus.DO_NOT_WAIT
    }

    override fun onAdContentReady(
        adObject: Any,
        adContent: String?,
        adNetworkSdk: AdSdk,
        mediationUnitId: String?,
        adNetworkUnitId: String?,
        mediationCid: String?,
        adNetworkCid: String?,
        extraData: Map<String, Any>?,
        displayMediationEvent: AdQualityListener?
    ) {

    }

    override fun reportNativeAd(nativeAd: T?) {
        // Without analysisParams nothing is reported, but onNativeAdReported still runs with the
        // given ad.
        analysisParams?.let { it ->
            val mediatorExtra = MediatorExtraData(
                mediationParams?.adSdk ?: AdSdk.NONE,
                it.adObject,
                AdFormat.NATIVE,
                it.adNetworkUnitId
            ).apply {
                // The ad network's creative id is preferred; the mediation one is used only when
                // it is null.
                setCreativeId(it.adNetworkCid ?: it.mediationCid)
                bidResponse = it.bidResponse
                setExtraData(it.extraData, it.adFormat)
                adNetworkUnitId = it.adNetworkUnitId
                adNetworkSdk = it.adNetworkSdk
            }
            reportAd(it.adObject, mediatorExtra)
        }
        onNativeAdReported(nativeAd)
    }


    override fun onAdDisplayed(ad: Any) {}


}
