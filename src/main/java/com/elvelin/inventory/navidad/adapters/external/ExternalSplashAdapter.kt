/*
 * Connects a splash ad slot to an external SplashAdProviderProxy, using the same load, show and
 * cleanup passing as the rewarded adapter. A private callback turns proxy events into base-adapter
 * calls. Bidder impression and reward events are ignored. Loading records IBA state for static
 * integrations, then initializes the SDK in a coroutine before the proxy loads.
 */
package com.elvelin.inventory.navidad.adapters.external

import android.app.Activity
import com.elvelin.inventory.api.adapter.AdProviderProxyCallback
import com.elvelin.inventory.api.adapter.SplashAdProviderProxy
import com.elvelin.inventory.api.adapter.errors.AdRequestError
import com.elvelin.inventory.api.adapter.errors.AdShowError
import com.elvelin.inventory.navidad.AppServices
import com.elvelin.inventory.navidad.ads.splash.SplashBaseAdAdapter
import com.elvelin.inventory.navidad.core.adapters.AdAdapter
import com.elvelin.inventory.navidad.core.adapters.AdapterCreationContext
import com.elvelin.inventory.navidad.core.adapters.dispatcher.AdAdapterCallbackDispatcher
import com.elvelin.inventory.navidad.core.adapters.filters.context.SampleAdapterFilterContext
import com.elvelin.inventory.navidad.core.adapters.toAdapterDisableReason
import kotlinx.coroutines.launch

internal class ExternalSplashAdapter(
    creationContext: AdapterCreationContext,
    appServices: AppServices,
    adAdapterCallbackDispatcher: AdAdapterCallbackDispatcher,
    private val staticIntegration: Boolean,
    private val proxy: SplashAdProviderProxy
) : SplashBaseAdAdapter(creationContext, appServices, adAdapterCallbackDispatcher) {
    /**
     * Read once from the creation context and shared by loading and the filter context.
     */
    private val ibaPlacement = creationContext.common.isIba

    override val disabled: AdAdapter.DisableReason?
        get() {
            // Checked on each access, so the proxy's current state always decides it.
            return proxy.disabled?.toAdapterDisableReason()
        }

    /**
     * Private and final, unlike the rewarded version; adLoaded goes straight to invokeAdLoaded
     * with no override hook.
     */
    private val callback = object : AdProviderProxyCallback {
        override fun adLoaded() = invokeAdLoaded()
        override fun adLoadFailed(error: AdRequestError) = invokeAdLoadFailed(error)
        override fun adShowFailed(error: AdShowError) = invokeAdShowFailed(error)
        override fun adClicked() = invokeAdClicked()
        override fun adShown() = invokeAdShown()
        override fun adShown(sequence: Int?) = invokeAdShown(sequence)
        override fun adImpression() = invokeAdShownCallback()
        // Splash ads have no bidder impression handling, so the event is swallowed.
        override fun adBidderImpression() {}
        // Splash ads give no reward, so reward events are ignored.
        override fun adRewarded() {}
        // Closing always reports dismissal with the flag set to true.
        override fun adClosed() = invokeAdDismissed(true)

        override fun saveAdditionalParams(params: Map<String, Any?>) {
            // Params are dropped if no request context exists.
            requestContext?.extraParams = params as Map<String, Any>
        }

        override fun getAdditionalParams(): Map<String, Any?> {
            // Falls back to an empty map when neither a context nor saved params exist.
            return requestContext?.extraParams ?: emptyMap()
        }
    }

    override fun loadAd(activity: Activity) {
        /*Initialize the network SDK and load the ad in the task executor's coroutine scope*/
        if (staticIntegration) {
            // Done before launch so the IBA setting is in place before getLegislationData runs in
            // the coroutine.
            SdkStateConfigurator.setIba(adNetworkName, ibaPlacement, appServices)
        }
        appServices.taskExecutorService.scope.launch {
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
                // Runs only as the continuation of initializeAndExecute, after the SDK setup step.
                proxy.load(activity, callback)
            }
        }
    }

    override fun showAd(activity: Activity) {
        // The show call goes straight to the proxy.
        proxy.show(activity)
    }

    override fun cleanupAdapter() {
        // Cleanup is done entirely by the proxy.
        proxy.clean()
    }

    /**
     * Built anew on every read; the IBA status and static flag are set only when staticIntegration
     * is true.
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
