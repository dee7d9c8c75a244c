/*
 * Connects a rewarded ad slot to an external FullpageAdProviderProxy. Loading, showing and cleanup
 * are passed on to the proxy, and the proxy reports events back through one callback object that
 * turns each one into a call on the base adapter. Loading for a static integration first records
 * IBA state. It then launches a coroutine that initializes the network SDK with legislation data
 * and only afterwards asks the proxy to load. The class is open so subclasses can override the
 * loaded and bidder-impression hooks.
 */
package com.elvelin.inventory.navidad.adapters.external

import android.app.Activity
import com.elvelin.inventory.api.adapter.AdProviderProxyCallback
import com.elvelin.inventory.api.adapter.FullpageAdProviderProxy
import com.elvelin.inventory.api.adapter.errors.AdRequestError
import com.elvelin.inventory.api.adapter.errors.AdShowError
import com.elvelin.inventory.navidad.AppServices
import com.elvelin.inventory.navidad.ads.rewarded.RewardedBaseAdAdapter
import com.elvelin.inventory.navidad.core.adapters.AdAdapter
import com.elvelin.inventory.navidad.core.adapters.AdapterCreationContext
import com.elvelin.inventory.navidad.core.adapters.dispatcher.AdAdapterCallbackDispatcher
import com.elvelin.inventory.navidad.core.adapters.filters.context.SampleAdapterFilterContext
import com.elvelin.inventory.navidad.core.adapters.toAdapterDisableReason
import kotlinx.coroutines.launch

internal open class ExternalRewardedAdapter(
    creationContext: AdapterCreationContext,
    appServices: AppServices,
    adAdapterCallbackDispatcher: AdAdapterCallbackDispatcher,
    private val staticIntegration: Boolean,
    protected val proxy: FullpageAdProviderProxy
) : RewardedBaseAdAdapter(creationContext, appServices, adAdapterCallbackDispatcher) {
    /**
     * Captured once at construction and reused by SDK state setup, by the legislation lookup and
     * by the filter context.
     */
    protected val ibaPlacement = creationContext.common.isIba

    override val disabled: AdAdapter.DisableReason?
        get() {
            // Evaluated on every read, so a change in the proxy's state shows up right away; a
            // null reason from the proxy gives null here.
            return proxy.disabled?.toAdapterDisableReason()
        }

    /**
     * The same listener is given to SDK initialization and to proxy.load, so every event reaches
     * the base class through this one mapping.
     */
    val callback = object : AdProviderProxyCallback {
        override fun adLoaded() = invokeLoadedCallback()
        override fun adLoadFailed(error: AdRequestError) = invokeAdLoadFailed(error)
        override fun adShowFailed(error: AdShowError) = invokeAdShowFailed(error)
        override fun adClicked() = invokeAdClicked()
        override fun adShown() = invokeAdShown()
        override fun adShown(sequence: Int?) = invokeAdShown(sequence)
        override fun adImpression() = invokeAdShownCallback()
        override fun adBidderImpression() = invokeBidderImpressionCallback()
        // A reward from the provider is reported as ad completion.
        override fun adRewarded() = invokeAdCompleted()
        override fun adClosed() = invokeAdDismissed(true)

        override fun saveAdditionalParams(params: Map<String, Any?>) {
            // Stores the provider's params on the current request context; if there is no request
            // context, they are discarded.
            requestContext?.extraParams = params as Map<String, Any>
        }

        override fun getAdditionalParams(): Map<String, Any?> {
            return requestContext?.extraParams ?: emptyMap()
        }
    }

    init {
        // For this provider id only, the clicked-verification test flag is switched off.
        if (adProviderId == "kidoz") {
            callbackVerification.testVerifySdkClicked = false
        }
    }

    override fun loadAd(activity: Activity) {
        /*Initialize the network SDK and load the ad in the task executor's coroutine scope*/
        if (staticIntegration) {
            // Runs on the calling thread, so IBA state is set before the launched coroutine reads
            // legislation data.
            SdkStateConfigurator.setIba(adNetworkName, ibaPlacement, appServices)
        }
        appServices.taskExecutorService.scope.launch {
            // The trailing block runs proxy.load, so loading is sequenced after the SDK
            // initialization that initializeAndExecute performs.
            ExternalAdapterCommons.initializeAndExecute(
                activity.applicationContext,
                proxy,
                adNetworkName,
                SdkStateConfigurator.getLegislationData(
                    adNetworkName,
                    ibaPlacement,
                    appServices.legislationService
                ),
                appServices.legislationService,
                callback
            ) {
                proxy.load(activity, callback)
            }
        }
    }

    override fun showAd(activity: Activity) {
        // Passed to the proxy as is, with no check here that a load succeeded.
        proxy.show(activity)
    }

    override fun cleanupAdapter() {
        proxy.clean()
    }

    /**
     * Hook for the adLoaded event; the default just reports the load.
     */
    open fun invokeLoadedCallback() {
        invokeAdLoaded()
    }

    /**
     * No-op by default, so bidder impressions are dropped unless a subclass overrides this.
     */
    open fun invokeBidderImpressionCallback() {}

    /**
     * Rebuilt on each read; only static integrations add the current adapter IBA status and the
     * static flag.
     */
    override val filterContext: SampleAdapterFilterContext get() =
        SampleAdapterFilterContext.Builder().networkName(adNetworkName)
            .adUnit(creationContext.common.adUnit.id)
            .isIbaAdapter(ibaPlacement).apply {
                if (staticIntegration) {
                    adapterIbaStatus(SdkStateConfigurator.getAdapterIbaStatus(adNetworkName))
                    isStaticIntegration(staticIntegration)
                }
            }
            .build()
}
