/*
 * Adapts an AppLovin MAX rewarded ad to the base rewarded adapter. loadAd applies privacy
 * settings, then on the task executor's coroutine scope initializes mediation through
 * ApplovinMediationProxy and loads the ad, attaching a listener that holds the adapter only
 * weakly. The listener turns MAX callbacks into the base adapter's invoke methods. On load it also
 * copies network, revenue and precision into both the callback parameters map and the request
 * context. showAd and cleanupAdapter act on the MaxRewardedAd that the load stores in the rewarded
 * field.
 */
package com.elvelin.inventory.navidad.adapters.applovin.mediation

import android.app.Activity
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxError
import com.applovin.mediation.MaxReward
import com.applovin.mediation.MaxRewardedAdListener
import com.applovin.mediation.ads.MaxRewardedAd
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

internal class ApplovinMediationRewardedAdapter(
    creationContext: AdapterCreationContext,
    appServices: AppServices,
    adAdapterCallbackDispatcher: AdAdapterCallbackDispatcher,
    private val applovinIbaConfigurator: ApplovinIbaConfigurator
) : RewardedBaseAdAdapter(creationContext, appServices, adAdapterCallbackDispatcher) {

    /**
     * Assigned only inside the coroutine launched by loadAd, so it stays null until loadRewarded
     * returns there; showAd and cleanupAdapter both cope with null.
     */
    private var rewarded: MaxRewardedAd? = null

    private val isIba = creationContext.common.isIba
    private val placements = ApplovinPlacementData.makeFrom(creationContext.common.placements)
    /**
     * Written by RewardedListener.onAdLoaded and returned as-is by getCallbackParameters, so it is
     * empty until a load succeeds.
     */
    private val parameters = mutableMapOf<String, String>()

    override val disabled: AdAdapter.DisableReason?
        get() = if (appServices.privacyService.isChildDirected() == true) {
            AdAdapter.DisableReason.CHILD_DIRECTED
        } else {
            null
        }

    override fun cleanupAdapter() {
        rewarded?.destroy()
    }

    override fun loadAd(activity: Activity) {
        isMaxAdapter = true

        // The adjusted score multiplies the non-zero tail mediation score by the adjustment
        // factor, using 1.0 when the factor is absent; for example, score 2.0 with factor 0.5 logs
        // 1.0.
        logger().debug(
            "ApplovinMediation: Score for rewarded ad -  | TM Adjusted score: ${requestContext?.nonZeroTailMediationScore
                ?.let {
                    it * (requestContext?.tailMediationAdjustmentFactor
                        ?: 1.0)
                }?.let { it.parseToDefaultScale() }} | TM Adjustment factor: ${requestContext?.tailMediationAdjustmentFactor} | TM Partner: ${requestContext?.tailMediationPartner} | TM Score: ${requestContext?.nonZeroTailMediationScore
                ?.let { it.parseToDefaultScale() }}"
        )

        // Runs synchronously before the coroutine is launched, so privacy is set before
        // initialization and loading.
        applovinIbaConfigurator.setApplovinPrivacy(appServices)

        // Initialization and loading run in sequence inside one coroutine, so the load starts only
        // after initializeMediation returns; loadAd itself returns before either has run.
        taskExecutorService.scope.launch {
            val appContext = activity.applicationContext
            ApplovinMediationProxy.initializeMediation(
                ApplovinData.Init(
                    placements.sdkKey,
                    appContext,
                    isIba,
                    adNetworkName,
                    appServices
                )
            )

            rewarded = ApplovinMediationProxy.loadRewarded(
                activity,
                requestContext,
                placements,
                RewardedListener(WeakReference(this@ApplovinMediationRewardedAdapter))
            ).apply {
                // Each revenue event from the ad pushes mapped revenue data into the request
                // context, in addition to the data set in onAdLoaded.
                setRevenueListener {
                    requestContext?.setRevenueData(ApplovinMediationProxy.mapImpressionToRevenueData(it))
                }
            }
        }
    }

    override fun showAd(activity: Activity) {
        // Comparing with true treats a null ad or null readiness as not ready, which reports
        // AD_NOT_READY. invokeAdShown fires before the proxy shows the ad; onAdDisplayed later
        // calls invokeAdShownCallback separately.
        if (ApplovinMediationProxy.isAdReady(rewarded) == true) {
            invokeAdShown()
            ApplovinMediationProxy.showAd(rewarded)
        } else {
            invokeAdShowFailed(
                AdShowError(
                    AdAdapterShowErrors.AD_NOT_READY,
                    "Applovin mediation ad not ready"
                )
            )
        }
    }

    override val filterContext: AdapterFilterContext
        get() = adapterFilterContext {
            isStaticIntegration = true
            adapterIbaStatus = ApplovinIbaConfigurator.ibaStatus
            isIbaAdapter = this@ApplovinMediationRewardedAdapter.isIba
            providerNetworkName = creationContext.common.adNetworkName
            // Throws if the ad unit has no id at the time the filter context is read.
            adUnitId = creationContext.common.adUnit.id!!
            storageCount = this@ApplovinMediationRewardedAdapter.storageCount
            storageCap = 1
        }

    override fun getCallbackParameters() = parameters

    /**
     * Bridges MAX rewarded callbacks to the adapter, dropping them once the adapter is gone.
     */
    class RewardedListener(
        private val adapter: WeakReference<ApplovinMediationRewardedAdapter>
    ) :
        MaxRewardedAdListener {
        override fun onAdLoaded(ad: MaxAd) {
            logger().debug(
                "ApplovinMediation: Successfully loaded rewarded ad from ${ad.networkName} other data from this ad are following:  format - ${ad.format}  size - ${ad.size}  network placement - ${ad.networkPlacement}  placement - ${ad.placement}  creative id - ${ad.creativeId}  ad review creative id - ${ad.adReviewCreativeId}  revenue - ${ad.revenue.parseRevenueString()}  revenue precision - ${ad.revenuePrecision}  display name - ${ad.dspName}display id - ${ad.dspId}"
            )

            adapter.get()?.let {
                // Revenue is multiplied by 1000 to give the score, e.g. 0.0025 becomes 2.5; zero
                // or negative revenue leaves the score null.
                it.score = ad.revenue.takeIf { revenue -> revenue > 0.0 }?.let { revenue ->
                    (revenue * 1000)
                } // convert revenue in dollars to score in cpm
                // These keys are what getCallbackParameters later returns.
                it.parameters["revenuePartner"] = ad.networkName
                it.parameters["revenue"] = ad.revenue.parseRevenueString()
                it.parameters["revenuePrecision"] = ad.revenuePrecision.toString()

                it.requestContext?.tailMediationPartner = ad.networkName
                it.requestContext?.tailMediationPricePrecision = ad.revenuePrecision
                it.requestContext?.tailMediationRevenue = ad.revenue.parseToHighPrecision()
                it.requestContext?.tailMediationCreativeId = ad.creativeId
                it.requestContext?.setRevenueData(ApplovinMediationProxy.mapImpressionToRevenueData(ad))

                // Called last so that the score, parameters and request context are already filled
                // when the base adapter reacts to the load.
                it.invokeAdLoaded()
            }
        }

        override fun onAdClicked(ad: MaxAd) {
            adapter.get()?.invokeAdClicked()
        }

        override fun onAdLoadFailed(adUnitId: String, error: MaxError) {
            logger().debug("ApplovinMediation: Ad load for rewarded failed with ${error.message}")

            adapter.get()?.invokeAdLoadFailed(
                ApplovinMediationErrorMapper.mapError(
                    error.code,
                    error.message
                )
            )
        }

        /**
         * Uses mapShowError rather than mapError, so the failure is reported through the show
         * path, not the load path.
         */
        override fun onAdDisplayFailed(ad: MaxAd, error: MaxError) {
            logger().debug("ApplovinMediation: Ad load for rewarded failed with ${error.message}. Other data being:  error code - ${error.code}  mediated network error code - ${error.mediatedNetworkErrorCode}  mediated network error message - ${error.mediatedNetworkErrorMessage}")
            adapter.get()?.invokeAdShowFailed(
                ApplovinMediationErrorMapper.mapShowError(
                    error.code,
                    error.message
                )
            )
        }

        /**
         * Earning the reward is reported as completion, separately from onAdHidden, which reports
         * dismissal with true.
         */
        override fun onUserRewarded(ad: MaxAd, reward: MaxReward) {
            adapter.get()?.invokeAdCompleted()
        }

        override fun onAdHidden(ad: MaxAd) {
            adapter.get()?.invokeAdDismissed(true)
        }

        override fun onAdDisplayed(ad: MaxAd) {
            adapter.get()?.invokeAdShownCallback()
        }
    }
}
