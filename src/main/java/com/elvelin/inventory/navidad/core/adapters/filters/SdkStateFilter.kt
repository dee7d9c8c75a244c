package com.elvelin.inventory.navidad.core.adapters.filters

import com.elvelin.inventory.navidad.core.adapters.AdapterIbaStatus
import com.elvelin.inventory.navidad.core.adapters.filters.context.AdapterFilterContext
import com.elvelin.inventory.navidad.core.common.AdapterFilters

/**
 * This filter determines, for statically integrated adapters, if the IBA status that was set
 * does not match the adapter's version: IBA set to true for a non-iba adapter, or set to false
 * for an iba adapter.
 */
internal class SdkStateFilter: AdapterFilter {

    override val adapterFilterType: AdapterFilters = AdapterFilters.SDK_STATE_FILTER
    override var filterReason: String? = null
        private set

    override fun isFiltered(adapterFilterContext: AdapterFilterContext): Boolean {
        // Only statically integrated adapters are checked; every other one passes.
        if (!adapterFilterContext.isStaticIntegration)
            return false

        val status = adapterFilterContext.adapterIbaStatus
        // IBA_NOT_SET cannot be a mismatch, so it always passes.
        if (status != AdapterIbaStatus.IBA_NOT_SET) {
            val ibaAdapter = adapterFilterContext.isIbaAdapter

            val isSetToTrue = status == AdapterIbaStatus.IBA_SET_TO_TRUE
            val isSetToFalse = status == AdapterIbaStatus.IBA_SET_TO_FALSE

            // A mismatch is IBA set to true on a non-IBA adapter, or set to false on an IBA
            // adapter.
            if (
                (isSetToTrue && (!ibaAdapter)) ||
                (isSetToFalse && ibaAdapter)
            ) {
                filterReason = REJECTED_IBA_ADAPTER_INIT_MISMATCH
                return true
            }
        }

        // On a pass, filterReason is left unchanged and may still hold the reason from an earlier
        // rejection.
        return false
    }

    companion object {
        private const val REJECTED_IBA_ADAPTER_INIT_MISMATCH = "iba-adapter-init-mismatch"
    }
}
