/*
 * Adapts an AppLovin MAX interstitial to the rewarded base adapter. loadAd applies privacy
 * settings, then launches a coroutine on the task executor scope that initializes mediation
 * through ApplovinMediationProxy, loads the interstitial and attaches a revenue listener. Results
 * come back through InterstitialListener, which holds the adapter weakly. It records revenue into
 * the score, the callback parameters and the request context, and passes lifecycle events to the
 * base class invoke methods. showAd depends on the interstitial that the coroutine assigns, and
 * cleanupAdapter destroys it.
 */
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
import com.elvelin.inventory.navidad.ads.rewarded.RewardedBaseAdAdapter
import com.elvelin.inventory.navidad.core.adapters.AdAdapter
import com.elvelin.inventory.navidad.core.adapters.AdapterCreationContext
import com.elvelin.inventory.navidad.core.adapters.dispatcher.AdAdapterCallbackDispatcher
import com.elvelin.inventory.navidad.core.adapters.filters.context.AdapterFilterContext
import com.elvelin.inventory.navidad.core.adapters.filters.context.adapterFilterContext
import com.elvelin.inventory.navidad.core.common.DoubleFormatting.parseRevenueString
import com.elvelin.inventory.navidad.core.common.DoubleFormatting.parseToDefaultScale
import com.elvelin.inventory.navidad.core.common.DoubleFormatting.parseToHighPrecision
import com.elvelin.inventory.navidad.logging.logger
import java.lang.ref.WeakReference
import kotlinx.coroutines.launch

internal class ApplovinMediationRewardedInterstitialAdapter(creationContext: AdapterCreationContext, appServices: AppServices, adAdapterCallbackDispatcher: AdAdapterCallbackDispatcher, private val applovinIbaConfigurator: ApplovinIbaConfigurator) : RewardedBaseAdAdapter(creationContext, appServices, adAdapterCallbackDispatcher) {
    private val isIba: Boolean =
        creationContext.common.isIba

    private var interstitial: MaxInterstitialAd? =
        null
    private val placements: ApplovinPlacementData =
        ApplovinPlacementData.makeFrom(creationContext.common.placements)

    private val parameters: MutableMap<String,String> =
        mutableMapOf()

    /**
     * The adapter is disabled only when the privacy service answers true. A false or null answer
     * leaves it enabled.
     */
    override val disabled: AdAdapter.DisableReason? get() =
        if (appServices.privacyService.isChildDirected() == true)
            AdAdapter.DisableReason.CHILD_DIRECTED
        else
            null

    override fun cleanupAdapter() {
        interstitial?.destroy()
    }

    override fun loadAd(activity: Activity) {
        isMaxAdapter = true

        // The adjusted score in this log is the tail mediation score times the adjustment factor,
        // with a factor of 1.0 when none is set. For example, a score of 2.0 and a factor of 0.5
        // log 1.0, before formatting.
        logger()
            .debug("ApplovinMediation: Score for rewarded interstitial ad -  | TM Adjusted score: ${requestContext?.nonZeroTailMediationScore
                ?.let { it * (requestContext?.tailMediationAdjustmentFactor ?: 1.0) }
                ?.let { it.parseToDefaultScale() }} | TM Adjustment factor: ${requestContext?.tailMediationAdjustmentFactor}" +
                    " | TM Partner: ${requestContext?.tailMediationPartner}" + " | TM Score: ${requestContext?.nonZeroTailMediationScore?.let { it.parseToDefaultScale() }}")

        // This runs on the calling thread before the coroutine is launched, so the privacy
        // settings are applied ahead of initialization and loading.
        applovinIbaConfigurator.setApplovinPrivacy(appServices = appServices)

        // launch returns at once and interstitial stays null until the coroutine assigns it. A
        // showAd call before that passes null to isAdReady.
        taskExecutorService.scope.launch {
            // Initialization is called before the load within the same coroutine.
            ApplovinMediationProxy.initializeMediation(
                ApplovinData.Init(
                sdkKey = placements.sdkKey,
                context = activity.applicationContext,
                isIba = isIba,
                adNetworkName = adNetworkName,
                appServices = appServices
            ))
            interstitial = ApplovinMediationProxy.loadInterstitial(
                activity = activity,
                requestContext = requestContext,
                placement = placements,
                listener = InterstitialListener(adapter = WeakReference(this@ApplovinMediationRewardedInterstitialAdapter)),
            ).apply {
                // Each paid impression event overwrites the request context revenue data that
                // onAdLoaded set earlier.
                setRevenueListener {
                    requestContext?.setRevenueData(ApplovinMediationProxy.mapImpressionToRevenueData(it))
                }
            }
        }
    }

    override fun showAd(activity: Activity) {
        // Comparing with true treats a null readiness result as not ready.
        if (ApplovinMediationProxy.isAdReady(interstitial) == true) {
            // invokeAdShown is reported before the SDK show call. onAdDisplayed reports
            // invokeAdShownCallback separately once the SDK displays the ad.
            invokeAdShown()
            ApplovinMediationProxy.showAd(interstitial)
        } else {
            invokeAdShowFailed(adShowError = AdShowError(adAdapterShowErrors = AdAdapterShowErrors.AD_NOT_READY, errorMessage = "Applovin mediation ad not ready"))
        }
    }

    /**
     * The weak reference keeps the listener from holding the adapter alive. Once the adapter is
     * collected, every callback is dropped without effect.
     */
    class InterstitialListener(private val adapter: WeakReference<ApplovinMediationRewardedInterstitialAdapter>): MaxAdListener {
        override fun onAdLoaded(ad: MaxAd) {
            logger()
                .debug("ApplovinMediation: Successfully loaded rewarded interstitial ad from ${ad.networkName} other data from this ad are following:  format - ${ad.format}  size - ${ad.size}  network placement - ${ad.networkPlacement}" +
                        "  placement - ${ad.placement}  creative id - ${ad.creativeId}  ad review creative id - ${ad.adReviewCreativeId}  revenue - ${ad.revenue.parseRevenueString()}" +
                        "  revenue precision - ${ad.revenuePrecision}  display name - ${ad.dspName}  display id - ${ad.dspId}")
            adapter.get()?.apply {
                // The score is the per-impression revenue times 1000. For example, revenue 0.002
                // gives a score of 2.0, while zero or negative revenue gives a null score.
                score = ad.revenue?.takeIf { it > 0.0 }?.times(1000)
                // These entries are what getCallbackParameters returns. A later load overwrites
                // the same keys.
                parameters["revenuePartner"] = ad.networkName
                parameters["revenue"] = ad.revenue.parseRevenueString()
                parameters["revenuePrecision"] = ad.revenuePrecision.toString()

                // These request context fields record the winning network, its precision, its
                // revenue and its creative for this request.
                requestContext?.tailMediationPartner = ad.networkName
                requestContext?.tailMediationPricePrecision = ad.revenuePrecision
                requestContext?.tailMediationRevenue = ad.revenue.parseToHighPrecision()
                requestContext?.tailMediationCreativeId = ad.creativeId
                requestContext?.setRevenueData(ApplovinMediationProxy.mapImpressionToRevenueData(ad))

                // Loaded is reported only after the score, parameters and request context are
                // filled in, so handlers of the load event can read them.
                invokeAdLoaded()
            }
        }

        override fun onAdClicked(ad: MaxAd) {
            adapter.get()?.invokeAdClicked()
        }

        override fun onAdLoadFailed(adUnitId: String, error: MaxError) {
            logger()
                .debug("ApplovinMediation: Ad load for rewarded interstitial failed with ${error.message}." +
                        " Other data being:  error code - ${error.code}  mediated network error code - ${error.mediatedNetworkErrorCode}  mediated network error message - ${error.mediatedNetworkErrorMessage}")
            // The SDK error code and message are mapped to the adapter's load error type before
            // they are reported.
            adapter.get()?.invokeAdLoadFailed(ApplovinMediationErrorMapper.mapError(sdkErrorCode = error.code, error.message))
        }

        override fun onAdDisplayFailed(ad: MaxAd, error: MaxError) {
            logger()
                .debug("ApplovinMediation: Ad show for rewarded interstitial failed with ${error.message}")
            adapter.get()?.invokeAdShowFailed(ApplovinMediationErrorMapper.mapShowError(sdkErrorCode = error.code, errorMessage = error.message))
        }

        /**
         * Every hide reports completion first and then dismissal with true, so each closed
         * interstitial is treated as a finished rewarded view.
         */
        override fun onAdHidden(ad: MaxAd) {
            adapter.get()?.invokeAdCompleted()
            adapter.get()?.invokeAdDismissed(true)
        }

        override fun onAdDisplayed(ad: MaxAd) {
            adapter.get()?.invokeAdShownCallback()
        }

    }

    /**
     * The filter context is rebuilt on every read. Its storage cap of 1 allows one stored ad, and
     * the adUnitId line throws if the ad unit id is null.
     */
    override val filterContext: AdapterFilterContext
        get() = adapterFilterContext {
            isStaticIntegration = true
            adapterIbaStatus = ApplovinIbaConfigurator.ibaStatus
            isIbaAdapter = isIba
            providerNetworkName = creationContext.common.adNetworkName
            adUnitId = creationContext.common.adUnit.id!!
            storageCount = this@ApplovinMediationRewardedInterstitialAdapter.storageCount
            storageCap = 1
        }

    /**
     * This returns the same map that the listener writes into, not a snapshot.
     */
    override fun getCallbackParameters(): Map<String, String> =
        parameters

}
