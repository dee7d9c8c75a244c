/*
 * Adapts a banner ad provider proxy to the banner adapter base class. Construction relaxes
 * callback checks for some networks and hands the ad size to the proxy. loadAd runs the proxy load
 * inside a coroutine after shared initialization. The proxy reports back through one callback
 * object that forwards events to the base class's invoke methods. Showing, cleanup, disabled state
 * and sizes are delegated to the proxy, and statically integrated instances also set and report
 * IBA state through SdkStateConfigurator.
 */
package com.elvelin.inventory.navidad.adapters.external

import android.app.Activity
import android.view.View

import com.elvelin.inventory.api.adapter.AdProviderProxyCallback
import com.elvelin.inventory.api.adapter.BannerAdProviderProxy
import com.elvelin.inventory.api.adapter.errors.AdRequestError
import com.elvelin.inventory.api.adapter.errors.AdShowError
import com.elvelin.inventory.api.core.BannerAdSizes
import com.elvelin.inventory.navidad.AppServices
import com.elvelin.inventory.navidad.ads.banners.BannerBaseAdAdapter
import com.elvelin.inventory.navidad.core.adapters.AdAdapter
import com.elvelin.inventory.navidad.core.adapters.AdapterCreationContext
import com.elvelin.inventory.navidad.core.adapters.dispatcher.AdAdapterCallbackDispatcher
import com.elvelin.inventory.navidad.core.adapters.filters.context.SampleAdapterFilterContext
import com.elvelin.inventory.navidad.core.adapters.toAdapterDisableReason

import kotlinx.coroutines.launch

internal open class ExternalBannerAdapter(
    creationContext: AdapterCreationContext.Banner,
    appServices: AppServices,
    adAdapterCallbackDispatcher: AdAdapterCallbackDispatcher,
    private val staticIntegration: Boolean,
    protected val proxy: BannerAdProviderProxy
) : BannerBaseAdAdapter(
    creationContext,
    appServices,
    adAdapterCallbackDispatcher
) {

    protected val ibaPlacement = creationContext.common.isIba

    init {
        // Some networks do not report every callback, so their verification is relaxed
        when (adNetworkName.lowercase()) {
            "bidmachine" -> callbackVerification.testVerifySdkShownCallback = false
            "kidoz" -> callbackVerification.testVerifySdkClicked = false
            "bytedance" -> callbackVerification.testVerifySdkShownCallback = false
        }
        // The size is passed at construction, so the proxy already has it before loadAd can run.
        proxy.setupAdSize(creationContext.adSize)
    }

    /**
     * Rebuilt on every read, so the load and storage counts are current; the storage cap is fixed
     * at 1, and the IBA status and static flag are added only for static integration.
     */
    override val filterContext: SampleAdapterFilterContext get() =
        SampleAdapterFilterContext.Builder().apply {
            loadCount(numOfFetchCalls.get())
            networkName(adNetworkName)
            adUnit(creationContext.common.adUnit.id)
            isIbaAdapter(ibaPlacement)
            storageCount(storageCount)
            storageCap(1)
            if (staticIntegration) {
                adapterIbaStatus(SdkStateConfigurator.getAdapterIbaStatus(adNetworkName))
                isStaticIntegration(staticIntegration)
            }
        }.build()

    override fun getAdView(): View? {
        return proxy.show()
    }

    override fun cleanupAdapter() {
        proxy.clean()
    }

    /**
     * Null unless the proxy reports a reason, which is then mapped to the adapter's reason type.
     */
    override val disabled: AdAdapter.DisableReason? get() {
        proxy.disabled?.let {
            return it.toAdapterDisableReason()
        }
        return null
    }

    open fun invokeBidderImpressionCallback() {
    }

    /**
     * This one object is passed both to initialization and to proxy.load, so proxy events reach
     * the adapter here; adRewarded does nothing for banners.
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

        override fun adImpression() {
            // An impression maps to invokeAdShownCallback, while adShown maps to invokeAdShown, so
            // the two events stay separate.
            invokeAdShownCallback()
        }

        override fun adRewarded() {
        }

        override fun adBidderImpression() {
            invokeBidderImpressionCallback()
        }

        override fun adClosed() {
            invokeAdDismissed(false)
        }

        override fun saveAdditionalParams(params: Map<String, Any?>) {
            // Extras are kept on the current request context; with no context they are dropped,
            // and reads then return an empty map.
            requestContext?.extraParams = params as Map<String, Any>
        }

        override fun getAdditionalParams(): Map<String, Any?> {
            return requestContext?.extraParams ?: emptyMap()
        }
    }

    /**
     * super.loadAd runs first, and IBA state is set synchronously, before the coroutine starts.
     * The request itself runs later on the task executor scope, so this method returns before the
     * proxy loads anything.
     */
    override fun loadAd(activity: Activity) {
        super.loadAd(activity)
        if (staticIntegration) {
            SdkStateConfigurator.setIba(
                adNetworkName,
                ibaPlacement,
                appServices
            )
        }
        appServices.taskExecutorService.scope.launch {
            // The trailing lambda is the actual load, run by initializeAndExecute with legislation
            // data computed for this network and IBA flag.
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
            ) { proxy.load(activity, callback) }
        }
    }

    open fun invokeLoadedCallback() {
        invokeAdLoaded()
    }

    /**
     * Falls back to the base class size when the proxy returns null; the max size below has no
     * such fallback.
     */
    override fun getBannerAdSize(activity: Activity): BannerAdSizes =
        proxy.getBannerSize(activity) ?: super.getBannerAdSize(activity)

    override fun getBannerMaxAdSize(activity: Activity): BannerAdSizes {
        return proxy.getBannerMaxSize(activity)
    }
}
