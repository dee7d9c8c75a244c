package com.elvelin.inventory.navidad.core.adapters.filters

import com.elvelin.inventory.navidad.AppServices
import com.elvelin.inventory.navidad.core.adapters.filters.context.AdapterFilterContext
import com.elvelin.inventory.navidad.core.common.AdapterFilters

internal class OptOutFilter(private val appServices: AppServices) : AdapterFilter {

    override val adapterFilterType: AdapterFilters = AdapterFilters.OPTOUT_FILTER
    override val filterReason: String = REASON

    /**
     * This filter determines which demand adapters are eligible to be selected to request
     * demand opportunities based on the user's current consent status: the adapter is filtered
     * while IBA is allowed for its provider network.
     */
    override fun isFiltered(adapterFilterContext: AdapterFilterContext): Boolean {
        // This is the inverse of IbaAdapterFilter: the adapter remains eligible only when IBA is
        // not allowed.
        val isIbaAllowed: Boolean =
            appServices.legislationService.getVendorInfo(adapterFilterContext.providerNetwork).isIbaAllowed
        return isIbaAllowed
    }

    companion object {
        const val REASON = "optout-not-enabled"
    }
}
