/*
 * Immutable value holder that implements AdapterFilterContext by storing each property exactly as
 * passed, with data-class equality, hashCode and copy; the DSL builder produces it.
 */
package com.elvelin.inventory.navidad.core.adapters.filters.context

import com.elvelin.inventory.navidad.core.adapters.AdapterIbaStatus

data class AdapterFilterContextDataClass(
    override val loadCount: Int,
    override val maxCap: Int,
    override val providerNetwork: String,
    override val adapterIbaStatus: AdapterIbaStatus,
    override val storageCount: Int,
    override val storageCap: Int,
    override val isStaticIntegration: Boolean,
    override val isIbaAdapter: Boolean,
    override val adUnit: String,
): AdapterFilterContext
