/*
 * Connects an MREC ad provider proxy to the MrecBaseAdAdapter contract. Closing, cleanup, disable
 * state and view retrieval go straight to the proxy. Loading first records IBA state for static
 * integrations. It then runs ExternalAdapterCommons.initializeAndExecute with legislation data in
 * a background coroutine and only afterwards asks the proxy to load. The proxy reports back
 * through one callback object, which forwards each event to the base adapter's invoke methods, and
 * filterContext describes the adapter for filtering.
 */
package com.elvelin.inventory.navidad.adapters.external

import android.app.Activity
import android.view.View
import com.elvelin.inventory.api.adapter.AdProviderProxyCallback
import com.elvelin.inventory.api.adapter.MrecAdProviderProxy
import com.elvelin.inventory.api.adapter.errors.AdRequestError
import com.elvelin.inventory.api.adapter.errors.AdShowError
import com.elvelin.inventory.navidad.AppServices
import com.elvelin.inventory.navidad.ads.mrec.MrecBaseAdAdapter
import com.elvelin.inventory.navidad.core.adapters.AdAdapter
import com.elvelin.inventory.navidad.core.adapters.AdapterCreationContext
import com.elvelin.inventory.navidad.core.adapters.dispatcher.AdAdapterCallbackDispatcher
import com.elvelin.inventory.navidad.core.adapters.filters.context.SampleAdapterFilterContext
import com.elvelin.inventory.navidad.core.adapters.toAdapterDisableReason
import kotlinx.coroutines.launch

class ExternalMrecAdapter(
    creationContext: AdapterCreationContext,
    appServices: AppServices,
    adAdapterCallbackDispatcher: AdAdapterCallbackDispatcher,
    private val staticIntegration: Boolean,
    private val proxy: MrecAdProviderProxy
) : MrecBaseAdAdapter(creationContext, appServices, adAdapterCallbackDispatcher) {

    override fun closeAd() {
        proxy.closeAd()
    }

    /**
     * Null while the proxy reports no disable reason; otherwise the proxy's value is mapped to the
     * adapter's own DisableReason type.
     */
    override val disabled: AdAdapter.DisableReason?
        get() = proxy.disabled?.toAdapterDisableReason()

    override fun cleanupAdapter() {
        proxy.clean()
    }

    override fun loadAd(activity: Activity) {
        // IBA state is set synchronously, before the coroutine is launched, and only when
        // staticIntegration is true.
        if (staticIntegration) {
            SdkStateConfigurator.setIba(adNetworkName, creationContext.common.isIba, appServices)
        }
        // loadAd returns at once; the load outcome arrives later through callback rather than as a
        // return value.
        appServices.taskExecutorService.scope.launch {
            ExternalAdapterCommons.initializeAndExecute(
                activity.applicationContext,
                proxy,
                adNetworkName,
                SdkStateConfigurator.getLegislationData(
                    adNetworkName,
                    creationContext.common.isIba,
                    appServices.legislationService,
                ),
                appServices.legislationService,
                callback,
            ) {
                // Passed as the trailing lambda, so the real load runs only when
                // initializeAndExecute invokes it, reusing the same callback for events.
                proxy.load(activity, callback)
            }
        }
    }

    /**
     * The view returned here is whatever the proxy produces from its show call.
     */
    override fun getAdView(): View =
        proxy.show()

    /**
     * Initialized when the adapter is constructed, so it already exists whenever loadAd runs even
     * though it is declared below it.
     */
    private val callback = object : AdProviderProxyCallback {
        override fun adLoaded() {
            invokeAdLoaded()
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

        // Impressions take a separate route to invokeAdShownCallback, unlike adShown, which goes
        // to invokeAdShown.
        override fun adImpression() {
            invokeAdShownCallback()
        }

        override fun adClosed() {
            // Every close from the proxy is reported with the flag set to false; it never varies
            // here.
            invokeAdDismissed(false)
        }

        override fun adBidderImpression() { /* no operation */
        }

        override fun adRewarded() { /* no operation */
        }

        override fun saveAdditionalParams(params: Map<String, Any?>) {
            // Params are stored only when a request context exists; with no context they are
            // dropped.
            requestContext?.extraParams = params as Map<String, Any>
        }

        override fun getAdditionalParams(): Map<String, Any?> {
            // Yields an empty map when there is no request context or it holds no extras.
            return requestContext?.extraParams ?: emptyMap()
        }
    }

    override val filterContext: SampleAdapterFilterContext
        get() = SampleAdapterFilterContext.Builder().apply {
            networkName(adNetworkName)
            adUnit(creationContext.common.adUnit.id)
            isIbaAdapter(creationContext.common.isIba)
            // Without static integration, the IBA status and static flag are left unset on the
            // builder.
            if (staticIntegration) {
                adapterIbaStatus(SdkStateConfigurator.getAdapterIbaStatus(adNetworkName))
                isStaticIntegration(staticIntegration)
            }
        }.build()
}
