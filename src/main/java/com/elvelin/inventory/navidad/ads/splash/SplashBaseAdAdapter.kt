/*
 * Gives concrete splash adapters one shared show path. show checks that it is on the main thread,
 * stores the callback passed in by the display controller, and then calls the subclass's showAd.
 * Subclasses only implement showAd. filterContext identifies the adapter by its network name and
 * ad unit id.
 */
package com.elvelin.inventory.navidad.ads.splash

import android.app.Activity
import com.elvelin.inventory.navidad.AppServices
import com.elvelin.inventory.navidad.core.adapters.AdAdapterShowCallback
import com.elvelin.inventory.navidad.core.adapters.AdapterCreationContext
import com.elvelin.inventory.navidad.core.adapters.BaseAdAdapter
import com.elvelin.inventory.navidad.core.adapters.dispatcher.AdAdapterCallbackDispatcher
import com.elvelin.inventory.navidad.core.adapters.filters.context.AdapterFilterContext
import com.elvelin.inventory.navidad.core.adapters.filters.context.adapterFilterContext

internal abstract class SplashBaseAdAdapter(
    creationContext: AdapterCreationContext,
    appServices: AppServices,
    adAdapterCallbackDispatcher: AdAdapterCallbackDispatcher
) :
    BaseAdAdapter(creationContext, appServices, adAdapterCallbackDispatcher), SplashAdAdapter {

    override fun show(
        activity: Activity,
        adAdapterShowCallback: AdAdapterShowCallback
    ) {
        taskExecutorService.ensureMainThread()
        // Set before showAd, so the callback is already in place for anything showAd triggers.
        setAdAdapterShowCallback(adAdapterShowCallback)
        showAd(activity)
    }

    protected abstract fun showAd(activity: Activity)

    override val filterContext: AdapterFilterContext
        get() = adapterFilterContext {
            providerNetworkName = creationContext.common.adNetworkName
            adUnitId = creationContext.common.adUnit.id
        }

}
