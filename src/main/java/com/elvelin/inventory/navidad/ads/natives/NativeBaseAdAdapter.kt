/*
 * Base class for native ad adapters: showNativeAd checks the thread and stores the callback, then
 * hands off to the subclass's showAd; readiness and filter context come from shared base state.
 */
package com.elvelin.inventory.navidad.ads.natives

import android.app.Activity
import com.elvelin.inventory.api.adapter.NativeAdPlaceholderViews
import com.elvelin.inventory.navidad.AppServices
import com.elvelin.inventory.navidad.core.adapters.AdAdapterShowCallback
import com.elvelin.inventory.navidad.core.adapters.AdapterCreationContext
import com.elvelin.inventory.navidad.core.adapters.BaseAdAdapter
import com.elvelin.inventory.navidad.core.adapters.dispatcher.AdAdapterCallbackDispatcher
import com.elvelin.inventory.navidad.core.adapters.filters.context.AdapterFilterContext
import com.elvelin.inventory.navidad.core.adapters.filters.context.adapterFilterContext

abstract class NativeBaseAdAdapter(
    creationContext: AdapterCreationContext, appServices: AppServices,
    adAdapterCallbackDispatcher: AdAdapterCallbackDispatcher
)
    :
    BaseAdAdapter(
        creationContext, appServices, adAdapterCallbackDispatcher
    ), NativeAdAdapter {

    /**
     * Subclass init blocks run after this one, so a subclass can set the flag back.
     */
    init {
        // By default disabled verification
        callbackVerification.testVerifySdkDismissed = false
    }

    override fun showNativeAd(
        activity: Activity,
        adAdapterShowCallback: AdAdapterShowCallback?,
        nativeAdPlaceholderViews: NativeAdPlaceholderViews
    ) {
        // Must run on the main thread; the callback is stored before showAd so events raised
        // during the subclass's show have a receiver.
        taskExecutorService.ensureMainThread()
        setAdAdapterShowCallback(adAdapterShowCallback)
        showAd(activity, adAdapterShowCallback, nativeAdPlaceholderViews)
    }

    protected abstract fun showAd(
        activity: Activity,
        adAdapterShowCallback: AdAdapterShowCallback?,
        nativeAdPlaceholderViews: NativeAdPlaceholderViews
    )

    override fun isAdReady(): Boolean {
        return adAdapterCallbackDispatcher.isAdLoaded
    }

    /**
     * Built anew on each read from the creation context's network name and ad unit id.
     */
    override val filterContext: AdapterFilterContext
        get() = adapterFilterContext {
            providerNetworkName = creationContext.common.adNetworkName
            adUnitId = creationContext.common.adUnit.id
        }
}
