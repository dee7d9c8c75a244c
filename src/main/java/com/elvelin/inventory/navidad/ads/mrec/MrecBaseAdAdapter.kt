/*
 * Base for Mrec adapters that connects the view-providing contract to BaseAdAdapter. On the main
 * thread, a request for the provider view stores the show callback first, then the subclass
 * supplies the view through getAdView. It also builds the filter context from the creation
 * context's network name and ad unit id.
 */
package com.elvelin.inventory.navidad.ads.mrec

import android.view.View
import com.elvelin.inventory.navidad.AppServices
import com.elvelin.inventory.navidad.core.adapters.AdAdapterShowCallback
import com.elvelin.inventory.navidad.core.adapters.AdapterCreationContext
import com.elvelin.inventory.navidad.core.adapters.BaseAdAdapter
import com.elvelin.inventory.navidad.core.adapters.dispatcher.AdAdapterCallbackDispatcher
import com.elvelin.inventory.navidad.core.adapters.filters.context.AdapterFilterContext
import com.elvelin.inventory.navidad.core.adapters.filters.context.adapterFilterContext

abstract class MrecBaseAdAdapter(
    creationContext: AdapterCreationContext,
    appServices: AppServices,
    adAdapterCallbackDispatcher: AdAdapterCallbackDispatcher
) : BaseAdAdapter(creationContext, appServices, adAdapterCallbackDispatcher),
    MrecAdAdapter {

    override fun getProviderAdView(adAdapterShowCallback: AdAdapterShowCallback?): View {
        taskExecutorService.ensureMainThread()
        setAdAdapterShowCallback(adAdapterShowCallback)
        return getAdView()
    }
    // Filters
    override val filterContext: AdapterFilterContext get() = adapterFilterContext {
        providerNetworkName = creationContext.common.adNetworkName
        adUnitId = creationContext.common.adUnit.id
    }

    abstract fun getAdView(): View
}
