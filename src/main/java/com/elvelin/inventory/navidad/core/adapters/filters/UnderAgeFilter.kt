package com.elvelin.inventory.navidad.core.adapters.filters

import com.elvelin.inventory.api.o7.legislation.AgeGateState
import com.elvelin.inventory.navidad.AppServices
import com.elvelin.inventory.navidad.core.adapters.filters.context.AdapterFilterContext
import com.elvelin.inventory.navidad.core.common.AdapterFilters

/**
 * An [AdapterFilter] that filters based on a user's age verification status using [AppServices.legislationService.ageGateState].
 *
 * If the state is anything other than `FAILED`, this filter returns `true`, indicating the
 * adapter should be filtered out.
 */
class UnderAgeFilter(
    private val appServices: AppServices,
) : AdapterFilter {

    companion object {
        const val REASON = "under-age-failed"
    }

    override val adapterFilterType: AdapterFilters = AdapterFilters.UNDER_AGE_FILTER
    override val filterReason: String = REASON

    /**
     * The context is ignored; the result depends only on the global age gate state, so it is the
     * same for every adapter.
     */
    override fun isFiltered(adapterFilterContext: AdapterFilterContext): Boolean {
        // Every state other than FAILED filters the adapter out, including any unset or pending
        // state; only FAILED keeps it.
        return (appServices.legislationService.ageGateState != AgeGateState.FAILED)
    }
}
