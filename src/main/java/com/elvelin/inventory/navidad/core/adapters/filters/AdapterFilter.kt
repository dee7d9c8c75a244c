/*
 * Contract each adapter filter implements: isFiltered returns true when the adapter is filtered,
 * and filterReason may say why.
 */
package com.elvelin.inventory.navidad.core.adapters.filters

import com.elvelin.inventory.navidad.core.adapters.filters.context.AdapterFilterContext
import com.elvelin.inventory.navidad.core.common.AdapterFilters

interface AdapterFilter {

    fun isFiltered(adapterFilterContext: AdapterFilterContext): Boolean

    val adapterFilterType: AdapterFilters

    val filterReason: String?
}
