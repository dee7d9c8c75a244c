package com.elvelin.inventory.navidad.adapters.applovin.mediation

import android.app.Activity
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdListener
import com.applovin.mediation.MaxError
import com.applovin.mediation.ads.MaxInterstitialAd
import com.elvelin.inventory.api.adapter.errors.AdAdapterShowErrors
import com.elvelin.inventory.api.adapter.errors.AdShowError
import com.elvelin.inventory.navidad.AppServices
import com.elvelin.inventory.navidad.adapters.applovin.ApplovinIbaConfigurator
import com.elvelin.inventory.navidad.adapters.applovin.placements.ApplovinPlacementData
import com.elvelin.inventory.navidad.ads.interstitials.InterstitialBaseAdAdapter
import com.elvelin.inventory.navidad.core.adapters.AdAdapter
import com.elvelin.inventory.navidad.core.adapters.AdapterCreationContext
import com.elvelin.inventory.navidad.core.adapters.dispatcher.AdAdapterCallbackDispatcher
import com.elvelin.inventory.navidad.core.adapters.filters.context.SampleAdapterFilterContext
import com.elvelin.inventory.navidad.core.common.DoubleFormatting.parseRevenueString
import com.elvelin.inventory.navidad.core.common.DoubleFormatting.parseToDefaultScale
import com.elvelin.inventory.navidad.core.common.DoubleFormatting.parseToHighPrecision
import com.elvelin.inventory.navidad.logging.logger
import java.lang.ref.WeakReference
import kotlinx.coroutines.launch

/**
 * Interstitial adapter that loads and shows ads through ApplovinMediationProxy and reports each
 * stage through the invoke methods of InterstitialBaseAdAdapter.
 */
class ApplovinMediationInterstitialAdapter(
    creationContext: AdapterCreationContext,
    appServices: AppServices,
    adAdapterCallbackDispatcher: AdAdapterCallbackDispatcher,
    private val applovinIbaConfigurator: ApplovinIbaConfigurator,
) :
    InterstitialBaseAdAdapter(
        creationContext,
        appServices,
        adAdapterCallbackDispatcher,
    ) {
    /**
     * Read once at construction, then passed to mediation initialization and reported in
     * filterContext.
     */
    private val isIba: Boolean = creationContext.common.isIba

    /**
     * Built once from the common placements; it supplies the sdkKey for initialization and the
     * placement for loading.
     */
    private val placements = ApplovinPlacementData.makeFrom(creationContext.common.placements)

    /**
     * Stays null until the coroutine started by loadAd assigns it, so showAd called before that
     * point reports the ad as not ready.
     */
    private var interstitial: MaxInterstitialAd? = null

    /**
     * Filled in onAdLoaded and handed out by reference from getCallbackParameters, so a caller
     * sees any later writes.
     */
    private val parameters = mutableMapOf<String, String>()

    /**
     * Recomputed on every read: a child-directed privacy state disables the adapter with
     * CHILD_DIRECTED, and any other result returns null, leaving it enabled.
     */
    override val disabled get() =
        when (appServices.privacyService.isChildDirected()) {
            true -> AdAdapter.DisableReason.CHILD_DIRECTED
            else -> null
        }

    override fun cleanupAdapter() {
        // Destroys the ad only if a load has assigned one; the reference itself is not cleared.
        interstitial?.destroy()
    }

    override fun loadAd(activity: Activity) {
        isMaxAdapter = true
        // The adjusted score is the tail mediation score times the adjustment factor, with the
        // factor defaulting to 1.0; for example, 2.5 × 0.8 logs 2.0. With no non-zero score, the
        // value logs as null.
        logger().debug(
            "ApplovinMediation: Score for interstitial ad -  | TM Adjusted score: ${requestContext?.nonZeroTailMediationScore?.let {
                (it * (requestContext?.tailMediationAdjustmentFactor ?: 1.0)).parseToDefaultScale()
            }} | TM Adjustment factor: ${requestContext?.tailMediationAdjustmentFactor} | TM Partner: ${requestContext?.tailMediationPartner} | TM Score: ${requestContext?.nonZeroTailMediationScore?.let {
                it.parseToDefaultScale()
            }}",
        )
        // Apply the privacy settings to Applovin before loading
        applovinIbaConfigurator.setApplovinPrivacy(appServices)

        // Privacy is applied on the calling thread before this coroutine starts, so it is in place
        // before initialization and loading; loadAd returns before either finishes.
        taskExecutorService.scope.launch {
            ApplovinMediationProxy.initializeMediation(
                ApplovinData.Init(
                    sdkKey = placements.sdkKey,
                    context = activity.applicationContext,
                    isIba = isIba,
                    adNetworkName = adNetworkName,
                    appServices = appServices,
                ),
            )
            // The load runs only after initializeMediation returns within the same coroutine. The
            // listener holds the adapter weakly, so SDK callbacks do not keep it alive.
            interstitial =
                ApplovinMediationProxy.loadInterstitial(
                    activity = activity,
                    requestContext = requestContext,
                    placement = placements,
                    listener = InterstitialListener(WeakReference(this@ApplovinMediationInterstitialAdapter)),
                ).apply {
                    // Runs on each paid impression and reads requestContext at callback time, not
                    // at load time.
                    setRevenueListener {
                        this@ApplovinMediationInterstitialAdapter.requestContext?.setRevenueData(
                            ApplovinMediationProxy.mapImpressionToRevenueData(it),
                        )
                    }
                }
        }
    }

    override fun showAd(activity: Activity) {
        // Comparing with true sends both a null and a false readiness result to the failure
        // branch.
        if (ApplovinMediationProxy.isAdReady(interstitial) == true) {
            // The shown callback fires before the SDK is asked to display; the SDK's own
            // onAdDisplayed later triggers invokeAdShownCallback separately.
            invokeAdShown()
            ApplovinMediationProxy.showAd(interstitial)
        } else {
            invokeAdShowFailed(AdShowError(AdAdapterShowErrors.AD_NOT_READY, "Applovin mediation ad not ready"))
        }
    }

    /**
     * Built fresh on each read. It reports the current storageCount against a fixed storage cap of
     * 1.
     */
    override val filterContext: SampleAdapterFilterContext get() {
        return SampleAdapterFilterContext.Builder()
            .isStaticIntegration(true)
            .adapterIbaStatus(ApplovinIbaConfigurator.ibaStatus)
            .isIbaAdapter(isIba)
            .networkName(adNetworkName)
            .adUnit(creationContext.common.adUnit.id)
            .storageCount(storageCount)
            .storageCap(1)
            .build()
    }

    override fun getCallbackParameters(): MutableMap<String, String> {
        return parameters
    }

    /**
     * Not an inner class. It reaches the adapter only through the weak reference, and any callback
     * that arrives after the adapter is collected is dropped.
     */
    class InterstitialListener(private val adapter: WeakReference<ApplovinMediationInterstitialAdapter>) : MaxAdListener {
        override fun onAdLoaded(maxAd: MaxAd) {
            logger().debug(
                "ApplovinMediation: Successfully loaded interstitial ad from ${maxAd.networkName} other data from this ad are following:" +
                    "  format - ${maxAd.format}" +
                    "  size - ${maxAd.size}" +
                    "  network placement - ${maxAd.networkPlacement}" +
                    "  placement - ${maxAd.placement}" +
                    "  creative id - ${maxAd.creativeId}" +
                    "  ad review creative id - ${maxAd.adReviewCreativeId}" +
                    "  revenue - ${maxAd.revenue.parseRevenueString()}" +
                    "  revenue precision - ${maxAd.revenuePrecision}" +
                    "  display name - ${maxAd.dspName}" +
                    "display id - ${maxAd.dspId}",
            )
            adapter.get()?.apply {
                // Revenue is scaled by 1000; for example, 0.0025 gives a score of 2.5. Zero or
                // negative revenue leaves the score null.
                score = if (maxAd.revenue > 0) (maxAd.revenue * 1000) else null
                this.parameters["revenuePartner"] = maxAd.networkName
                this.parameters["revenue"] = maxAd.revenue.parseRevenueString()
                this.parameters["revenuePrecision"] = maxAd.revenuePrecision.toString()
                // Records which network filled the ad, along with its precision, revenue and
                // creative, so the tail mediation values in the request context describe this
                // load.
                this.requestContext?.tailMediationPartner = maxAd.networkName
                this.requestContext?.tailMediationPricePrecision = maxAd.revenuePrecision
                this.requestContext?.tailMediationRevenue = maxAd.revenue.parseToHighPrecision()
                this.requestContext?.tailMediationCreativeId = maxAd.creativeId
                this.requestContext?.setRevenueData(ApplovinMediationProxy.mapImpressionToRevenueData(maxAd))
                // Called last so the score, parameters and request context are already set when
                // load listeners run.
                invokeAdLoaded()
            }
        }

        override fun onAdLoadFailed(
            adUnitId: String,
            error: MaxError,
        ) {
            logger().debug("ApplovinMediation: Ad load for interstitial failed with ${error.message}. Other data being:  error code - ${error.code}  mediated network error code - ${error.mediatedNetworkErrorCode}  mediated network error message - ${error.mediatedNetworkErrorMessage}")

            // The SDK error code and message are mapped to the adapter's load error type; nothing
            // is reported if the adapter is gone.
            adapter.get()?.invokeAdLoadFailed(ApplovinMediationErrorMapper.mapError(error.code, error.message))
        }

        override fun onAdDisplayFailed(
            maxAd: MaxAd,
            error: MaxError,
        ) {
            logger().debug("ApplovinMediation: Ad show for interstitial failed with ${error.message}")

            // Display failures use the show-error mapping instead of the load-error mapping.
            adapter.get()?.invokeAdShowFailed(ApplovinMediationErrorMapper.mapShowError(error.code, error.message))
        }

        override fun onAdClicked(maxAd: MaxAd) {
            adapter.get()?.invokeAdClicked()
        }

        override fun onAdHidden(maxAd: MaxAd) {
            // Hiding the ad is reported as a dismissal, always with the argument true.
            adapter.get()?.invokeAdDismissed(true)
        }

        override fun onAdDisplayed(maxAd: MaxAd) {
            adapter.get()?.invokeAdShownCallback()
        }
    }
}
