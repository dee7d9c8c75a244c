package com.elvelin.inventory.navidad.core.adapters.filters

import com.elvelin.inventory.navidad.AppServices
import com.elvelin.inventory.navidad.core.adapters.filters.context.AdapterFilterContext
import com.elvelin.inventory.navidad.core.common.AdapterFilters

/**
 * An [AdapterFilter] that filters an adapter based on whether the user's data has been
 * verified for a given network name.
 *
 * It checks the [appServices.legislationService.isUserDataVerified] status for the network provided in the context.
 * If the user's data has not been verified for a specific network, the adapter is filtered out.
 */
class UserDataFilter(
    private val appServices: AppServices,
) : AdapterFilter {

    companion object {
        const val REASON = "user-data-not-valid"
    }

    override val adapterFilterType: AdapterFilters = AdapterFilters.USERDATA_FILTER
    override val filterReason: String = REASON

    /**
     * With the DSL builder's default empty network name, the check runs against an empty name.
     */
    override fun isFiltered(adapterFilterContext: AdapterFilterContext): Boolean {
        // Verification is looked up per network name exactly as given in the context, with no
        // lowercasing, unlike TestSdkFilter's key.
        return !appServices.legislationService.isUserDataVerified(adapterFilterContext.providerNetwork)
    }
}
