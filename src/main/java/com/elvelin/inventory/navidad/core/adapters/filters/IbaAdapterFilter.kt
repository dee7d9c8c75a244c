package com.elvelin.inventory.navidad.core.adapters.filters

import com.elvelin.inventory.navidad.AppServices
import com.elvelin.inventory.navidad.core.adapters.filters.context.AdapterFilterContext
import com.elvelin.inventory.navidad.core.common.AdapterFilters

/**
 * This filter determines which demand adapters are eligible to be selected to request
 * demand opportunities based on and consistent with the user's current IBA consent status.
 */
internal class IbaAdapterFilter(private val appServices: AppServices) : AdapterFilter {

    override val adapterFilterType: AdapterFilters = AdapterFilters.IBA_FILTER
    override var filterReason: String? = null
        private set

    override fun isFiltered(adapterFilterContext: AdapterFilterContext): Boolean {
        val ibaCriteriaMet = appServices.legislationService.getVendorInfo(
            adapterFilterContext.providerNetwork
        ).run {
            // The reason is stored on every call, so it reflects only the most recent provider
            // network checked.
            filterReason = ibaRejectionReason
            isIbaAllowed
        }

        return !ibaCriteriaMet
    }
}
