/*
 * Base for grid-style interstitial adapters. showNewAd first runs the main-thread check, then
 * stores the show callback, then passes the activity to the subclass's showAd. Subclasses must
 * also supply icon data, and the filter context is built from the creation context.
 */
package com.elvelin.inventory.navidad.ads.interstitials

import android.app.Activity

import com.elvelin.inventory.api.core.AdIconData
import com.elvelin.inventory.navidad.AppServices
import com.elvelin.inventory.navidad.core.adapters.AdAdapterShowCallback
import com.elvelin.inventory.navidad.core.adapters.AdapterCreationContext
import com.elvelin.inventory.navidad.core.adapters.BaseAdAdapter
import com.elvelin.inventory.navidad.core.adapters.dispatcher.AdAdapterCallbackDispatcher
import com.elvelin.inventory.navidad.core.adapters.filters.context.adapterFilterContext

abstract class GameWallGridBaseAdAdapter(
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
        taskExecutorService.ensureMainThread()
        // The callback is stored before showAd runs, so it is already in place once the subclass
        // starts showing.
        setAdAdapterShowCallback(adAdapterShowCallback)
        showAd(activity)
    }

    protected abstract fun showAd(
        activity: Activity
    )

    /**
     * This is a getter, not a stored value, so each read builds a new context from the ad network
     * name and the ad unit id.
     */
    override val filterContext
        get() = adapterFilterContext {
            providerNetworkName = creationContext.common.adNetworkName
            adUnitId = creationContext.common.adUnit.id
        }

    /**
     * There is no default here, so every concrete grid adapter has to supply its own icon data.
     */
    abstract val iconData: AdIconData

}
