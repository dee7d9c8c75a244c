package com.elvelin.inventory.navidad.core.adapters.filters

import com.elvelin.inventory.navidad.core.adapters.filters.context.AdapterFilterContext
import com.elvelin.inventory.navidad.core.common.AdapterFilters

/**
 * This filter determines if a demand adapter has reached its load cap.
 * A cap or load count of zero or less means no cap applies.
 */
internal class CapAdapterFilter : AdapterFilter {

    override val adapterFilterType: AdapterFilters = AdapterFilters.HAS_CAP
    override val filterReason: String = REASON

    override fun isFiltered(adapterFilterContext: AdapterFilterContext): Boolean {
        val loadCount = adapterFilterContext.loadCount
        val maxCap = adapterFilterContext.maxCap
        // Requiring both counts above zero keeps a cap of zero or less from filtering everything;
        // e.g. loadCount 3, maxCap 3 filters, loadCount 2 does not.
        return (loadCount > 0 && maxCap > 0 && loadCount >= maxCap)
    }

    companion object {
        private const val REASON = "load-cap-reached"
    }
}
