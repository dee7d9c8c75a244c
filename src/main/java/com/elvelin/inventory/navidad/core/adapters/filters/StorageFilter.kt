/*
 * Filters an adapter once its storage count reaches or passes its storage cap; for example, count
 * 2 with cap 2 is filtered. Unlike the load cap check, a cap of 0 filters whenever the count is 0
 * or more.
 */
package com.elvelin.inventory.navidad.core.adapters.filters

import com.elvelin.inventory.navidad.core.adapters.filters.context.AdapterFilterContext
import com.elvelin.inventory.navidad.core.common.AdapterFilters

internal class StorageFilter: AdapterFilter {

    override val adapterFilterType: AdapterFilters = AdapterFilters.STORAGE_FILTER
    override val filterReason: String = REASON

    /**
     * This filter determines if a demand adapter has already reached its storage cap.
     */
    override fun isFiltered(adapterFilterContext: AdapterFilterContext) =
        adapterFilterContext.storageCount >= adapterFilterContext.storageCap

    companion object {
        const val REASON = "already-in-storage"
    }
}
