/*
 * Filters an adapter when the request context given at construction is null, has null rtbContexts,
 * or has an empty list of them. The adapter context argument is never read.
 */
package com.elvelin.inventory.navidad.core.adapters.filters

import com.elvelin.inventory.navidad.core.adapters.filters.context.AdapterFilterContext
import com.elvelin.inventory.navidad.core.common.AdapterFilters
import com.elvelin.inventory.navidad.core.selection.RequestContext

internal class HbDataFilter(private val requestContext: RequestContext?): AdapterFilter {
    override val adapterFilterType: AdapterFilters = AdapterFilters.HB_DATA_FILTER
    override val filterReason: String = REASON

    override fun isFiltered(adapterFilterContext: AdapterFilterContext) =
        requestContext?.rtbContexts?.isEmpty() ?: true

    companion object {
        const val REASON = "hb-data-not-loaded"
    }
}
