/*
 * Base for interstitial adapters, with the same show flow as the grid base. showNewAd runs the
 * main-thread check, stores the show callback and then calls the subclass's showAd. Unlike the
 * grid base, showAd is public here and no icon data is required.
 */
package com.elvelin.inventory.navidad.ads.interstitials

import android.app.Activity

import com.elvelin.inventory.navidad.AppServices
import com.elvelin.inventory.navidad.core.adapters.AdAdapterShowCallback
import com.elvelin.inventory.navidad.core.adapters.AdapterCreationContext
import com.elvelin.inventory.navidad.core.adapters.BaseAdAdapter
import com.elvelin.inventory.navidad.core.adapters.dispatcher.AdAdapterCallbackDispatcher
import com.elvelin.inventory.navidad.core.adapters.filters.context.adapterFilterContext

abstract class InterstitialBaseAdAdapter(
    creationContext: AdapterCreationContext,
    appServices: AppServices,
    adAdapterCallbackDispatcher: AdAdapterCallbackDispatcher
) : BaseAdAdapter(
    creationContext,
    appServices,
    adAdapterCallbackDispatcher
),
    InterstitialAdAdapter {

    /**
     * Must be called only while on the MAIN THREAD.
     */
    override fun showNewAd(
        activity: Activity,
        adAdapterShowCallback: AdAdapterShowCallback
    ) {
        // The thread check comes before any state change, so the callback is only stored after it
        // has run.
        taskExecutorService.ensureMainThread()
        // The callback must be set before showAd so the subclass finds it already stored.
        setAdAdapterShowCallback(adAdapterShowCallback)
        showAd(activity)
    }

    abstract fun showAd(
        activity: Activity
    )

    /**
     * Each read builds a new filter context from the network name and ad unit id.
     */
    override val filterContext
        get() = adapterFilterContext {
            providerNetworkName = creationContext.common.adNetworkName
            adUnitId = creationContext.common.adUnit.id
        }

}
