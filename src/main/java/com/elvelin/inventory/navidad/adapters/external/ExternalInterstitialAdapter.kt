/*
 * Wraps an external full-page ad provider proxy as an interstitial adapter. loadAd prepares IBA
 * state and legislation data, then on a background coroutine hands them with the proxy and the
 * shared callback to ExternalAdapterCommons.initializeAndExecute, whose trailing block calls
 * proxy.load. The callback object turns each provider event into the base adapter's invoke methods
 * and keeps extra params on the current request context. Show, cleanup and the disabled state
 * delegate to the proxy.
 */
package com.elvelin.inventory.navidad.adapters.external

import android.app.Activity
import com.elvelin.inventory.api.adapter.AdProviderProxyCallback
import com.elvelin.inventory.api.adapter.FullpageAdProviderProxy
import com.elvelin.inventory.api.adapter.errors.AdRequestError
import com.elvelin.inventory.api.adapter.errors.AdShowError
import com.elvelin.inventory.navidad.AppServices
import com.elvelin.inventory.navidad.ads.interstitials.InterstitialBaseAdAdapter
import com.elvelin.inventory.navidad.core.adapters.AdAdapter
import com.elvelin.inventory.navidad.core.adapters.AdapterCreationContext
import com.elvelin.inventory.navidad.core.adapters.dispatcher.AdAdapterCallbackDispatcher
import com.elvelin.inventory.navidad.core.adapters.filters.context.SampleAdapterFilterContext
import com.elvelin.inventory.navidad.core.adapters.toAdapterDisableReason
import kotlinx.coroutines.launch

open class ExternalInterstitialAdapter(
    creationContext: AdapterCreationContext,
    appServices: AppServices,
    adAdapterCallbackDispatcher: AdAdapterCallbackDispatcher,
    private val staticIntegration: Boolean,
    protected val proxy: FullpageAdProviderProxy
) : InterstitialBaseAdAdapter(
    creationContext,
    appServices,
    adAdapterCallbackDispatcher
) {

    /**
     * Read once at construction, then reused by loadAd and by every filterContext build.
     */
    protected val ibaPlacement: Boolean = creationContext.common.isIba

    init {
        // SDK click verification is disabled for kidoz
        if (adProviderId == "kidoz") {
            callbackVerification.testVerifySdkClicked = false
        }
    }

    /**
     * The same object is passed to both initializeAndExecute and proxy.load, so overriding it
     * changes both.
     */
    open val callback = object : AdProviderProxyCallback {
        override fun adLoaded() {
            invokeLoadedCallback()
        }

        override fun adLoadFailed(error: AdRequestError) {
            invokeAdLoadFailed(error)
        }

        override fun adShowFailed(error: AdShowError) {
            invokeAdShowFailed(error)
        }

        override fun adClicked() {
            invokeAdClicked()
        }

        override fun adShown() {
            invokeAdShown()
        }

        override fun adShown(sequence: Int?) {
            invokeAdShown(sequence)
        }

        // Impressions go to invokeAdShownCallback, while adShown goes to invokeAdShown, so these
        // are two separate base paths.
        override fun adImpression() {
            invokeAdShownCallback()
        }

        override fun adBidderImpression() {
            invokeBidderImpressionCallback()
        }

        // A provider close is always reported to invokeAdDismissed with true.
        override fun adClosed() {
            invokeAdDismissed(true)
        }

        override fun saveAdditionalParams(params: Map<String, Any?>) {
            // With no request context the params are discarded, and getAdditionalParams then
            // returns an empty map.
            requestContext?.extraParams = params as Map<String, Any>
        }

        override fun getAdditionalParams(): Map<String, Any?> {
            return requestContext?.extraParams ?: emptyMap()
        }

        // Rewards are ignored for interstitials.
        override fun adRewarded() { }
    }

    /**
     * This is a getter, so each read maps the proxy's current disable state and never caches it.
     */
    override val disabled: AdAdapter.DisableReason? get() = proxy.disabled?.toAdapterDisableReason()

    /**
     * These open hooks let subclasses change how loads and bidder impressions are reported.
     */
    open fun invokeLoadedCallback() {
        invokeAdLoaded()
    }

    open fun invokeBidderImpressionCallback() {
        // no-op by default
    }

    override fun showAd(activity: Activity) {
        proxy.show(activity)
    }

    override fun cleanupAdapter() {
        proxy.clean()
    }

    override fun loadAd(activity: Activity) {
        // Only static integrations push the IBA flag to the SDK before loading.
        if (staticIntegration) {
            SdkStateConfigurator.setIba(adNetworkName, ibaPlacement, appServices)
        }

        // The work runs on the app's task scope, so loadAd returns before initialization or
        // loading starts.
        appServices.taskExecutorService.scope.launch {
            ExternalAdapterCommons.initializeAndExecute(
                activity.applicationContext,
                proxy,
                adNetworkName,
                SdkStateConfigurator.getLegislationData(adNetworkName, ibaPlacement, appServices.legislationService),
                appServices.legislationService,
                callback
            ) {
                proxy.load(activity, callback)
            }
        }
    }

    override val filterContext: SampleAdapterFilterContext get() = SampleAdapterFilterContext.Builder()
        .networkName(adNetworkName)
        .adUnit(creationContext.common.adUnit.id)
        .isIbaAdapter(ibaPlacement)
        .apply {
            // Non-static integrations leave the IBA status and static flag unset on the builder.
            if (staticIntegration) {
                adapterIbaStatus(SdkStateConfigurator.getAdapterIbaStatus(adNetworkName))
                isStaticIntegration(staticIntegration)
            }
        }
        .build()

    /**
     * Base adapter parameters extended with the request context's extra params.
     */
    override fun getAdapterParameters(): Map<String, Any?> = super.getAdapterParameters() + (requestContext?.extraParams ?: emptyMap())
}
