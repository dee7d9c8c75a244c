package com.elvelin.inventory.navidad.core.adapters.filters

import com.elvelin.inventory.api.o7.legislation.AgeGateState
import com.elvelin.inventory.navidad.AppServices
import com.elvelin.inventory.navidad.core.adapters.filters.context.AdapterFilterContext
import com.elvelin.inventory.navidad.core.common.AdapterFilters

/**
 * An [AdapterFilter] that filters adapters based on the user's age verification status. This filter is
 * checking for unknown or under age.
 *
 * If the state is `PASSED`, then this filter will return `true`, indicating the adapter
 * should be filtered out.
 */
class UnknownOrUnderAgeFilter(
    private val appServices: AppServices,
) : AdapterFilter {

    companion object {
        const val REASON = "unknown-or-under-age-failed"
    }

    override val adapterFilterType: AdapterFilters = AdapterFilters.UNKNOWN_OR_UNDER_AGE_FILTER
    override val filterReason: String = REASON

    /**
     * The context is ignored, so every adapter gets the same answer for a given age gate state.
     */
    override fun isFiltered(adapterFilterContext: AdapterFilterContext): Boolean {
        // Only PASSED filters the adapter out; FAILED and every other state keep it, which is the
        // reverse of UnderAgeFilter's rule.
        return (appServices.legislationService.ageGateState == AgeGateState.PASSED)
    }
}
