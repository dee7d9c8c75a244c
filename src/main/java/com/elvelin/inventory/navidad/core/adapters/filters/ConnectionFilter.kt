package com.elvelin.inventory.navidad.core.adapters.filters

import com.elvelin.felis.core.networking.connectivity.ConnectivityObserver
import com.elvelin.inventory.navidad.core.adapters.filters.context.AdapterFilterContext
import com.elvelin.inventory.navidad.core.common.AdapterFilters

internal class ConnectionFilter(private val connectivityObserver: ConnectivityObserver) :
    AdapterFilter {

    override val adapterFilterType: AdapterFilters = AdapterFilters.CONNECTION_FILTER
    override val filterReason: String = REASON

    /**
     * This filter determines which demand adapters are eligible to be selected to request
     * demand opportunities based on the user's network connectivity.
     */
    override fun isFiltered(adapterFilterContext: AdapterFilterContext): Boolean {
        // Adapters are filtered only while no network is reported; the filter's context is
        // ignored.
        return !connectivityObserver.isNetworkAvailable
    }

    companion object {
        const val REASON = "no-connection"
    }
}
