/*
 * Filters every adapter unless the legislation service reports the age gate state as PASSED, so
 * any other state excludes the adapter. No field of the adapter context is read, so one state
 * applies to all adapters alike, always with the same fixed reason.
 */
package com.elvelin.inventory.navidad.core.adapters.filters

import com.elvelin.inventory.api.o7.legislation.AgeGateState
import com.elvelin.inventory.navidad.AppServices
import com.elvelin.inventory.navidad.core.adapters.filters.context.AdapterFilterContext
import com.elvelin.inventory.navidad.core.common.AdapterFilters

internal class OverAgeFilter(private val appServices: AppServices) : AdapterFilter {

    override val adapterFilterType: AdapterFilters = AdapterFilters.OVER_AGE_FILTER
    override val filterReason: String = REASON

    override fun isFiltered(adapterFilterContext: AdapterFilterContext): Boolean {
        // If the AgeGateState does not equal "passed", the adapter is filtered
        return appServices.legislationService.ageGateState != AgeGateState.PASSED
    }

    companion object {
        const val REASON = "over-age-failed"
    }
}
