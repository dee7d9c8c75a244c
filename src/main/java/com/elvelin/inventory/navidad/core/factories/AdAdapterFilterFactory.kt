/*
 * Contract for building adapter filters: createInstanceList turns an adapter config into filter
 * objects, and createNewInstance builds one filter from its AdapterFilters kind and custom age
 * settings, or returns null.
 */
package com.elvelin.inventory.navidad.core.factories

import com.elvelin.inventory.navidad.core.adapters.filters.AdapterFilter
import com.elvelin.inventory.navidad.core.common.AdapterFilters
import com.elvelin.inventory.navidad.o7.config.NavidAdConfig

interface AdAdapterFilterFactory {
    fun createInstanceList(config: NavidAdConfig.AdAdapterConfig): List<AdapterFilter>
    fun createNewInstance(
        adapterFilters: AdapterFilters,
        customAgeSettings: Map<String, Map<String, String>>
    ): AdapterFilter?
}
