/*
 * Base class for rewarded ad adapters, built on BaseAdAdapter. Subclasses supply only the
 * network-specific showAd. showNewAd requires the main thread, stores the show callback and only
 * then calls showAd, so the callback is in place before the network reports anything.
 * invokeAdCompleted sets a verification flag and posts the completion to the dispatcher on the
 * main thread.
 */
package com.elvelin.inventory.navidad.ads.rewarded

import android.app.Activity
import com.elvelin.inventory.navidad.AppServices
import com.elvelin.inventory.navidad.core.adapters.AdAdapterShowCallback
import com.elvelin.inventory.navidad.core.adapters.AdapterCreationContext
import com.elvelin.inventory.navidad.core.adapters.BaseAdAdapter
import com.elvelin.inventory.navidad.core.adapters.dispatcher.AdAdapterCallbackDispatcher
import com.elvelin.inventory.navidad.core.adapters.filters.context.AdapterFilterContext
import com.elvelin.inventory.navidad.core.adapters.filters.context.adapterFilterContext

internal abstract class RewardedBaseAdAdapter(
    creationContext: AdapterCreationContext,
    appServices: AppServices,
    adAdapterCallbackDispatcher: AdAdapterCallbackDispatcher
) : BaseAdAdapter(
    creationContext = creationContext,
    appServices = appServices,
    adAdapterCallbackDispatcher = adAdapterCallbackDispatcher
),
    RewardedAdAdapter {

    abstract fun showAd(activity: Activity)

    override fun showNewAd(activity: Activity, adAdapterShowCallback: AdAdapterShowCallback) {
        taskExecutorService.ensureMainThread()
        setAdAdapterShowCallback(adAdapterShowCallback)
        showAd(activity)
    }

    /**
     * A getter, so a new context is built on each read from the creation context's network name
     * and ad unit id.
     */
    override val filterContext: AdapterFilterContext get() = adapterFilterContext {
        providerNetworkName = creationContext.common.adNetworkName
        adUnitId = creationContext.common.adUnit.id
    }

    override fun invokeAdCompleted() {
        // The flag is set at once on the calling thread, before the posted dispatch runs.
        callbackVerification.testVerifySdkDismissed = true
        taskExecutorService.executeTaskOnMainThread {
            adAdapterCallbackDispatcher.dispatchAdCompleted(this)
        }
    }
}
