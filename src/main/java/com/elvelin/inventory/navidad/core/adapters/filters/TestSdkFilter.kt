package com.elvelin.inventory.navidad.core.adapters.filters

import android.content.Context
import com.elvelin.felis.core.util.getBooleanSafe
import com.elvelin.inventory.navidad.core.adapters.filters.context.AdapterFilterContext
import com.elvelin.inventory.navidad.core.common.AdapterFilters
import com.elvelin.inventory.navidad.di.global.NavidadRuntime

/**
 * A reference implementation of the [AdapterFilter] interface, designed for debugging and testing purposes.
 *
 * This filter checks a `SharedPreferences` key based on the ad unit ID and network name from the given
 * context. If the boolean stored under that key is `true`, the adapter is filtered out.
 */
open class TestSdkFilter() : AdapterFilter {

    /**
     * The preferences are read once when the filter is constructed, so
     * NavidadRuntime.applicationContext must already be set by then.
     */
    private val preferences = NavidadRuntime.applicationContext.getSharedPreferences("navidad_debug", Context.MODE_PRIVATE)

    companion object {
        private const val REASON = "test-sdk-verified"
    }

    override val adapterFilterType: AdapterFilters = AdapterFilters.TEST_SDK_FILTER
    override val filterReason: String = REASON

    override fun isFiltered(adapterFilterContext: AdapterFilterContext): Boolean {
        val adUnitId = adapterFilterContext.adUnit.lowercase()
        val networkName = adapterFilterContext.providerNetwork.lowercase()
        // Both parts are lowercased, so unit "Main" on network "Admob" reads key
        // o7debug_sdk_filter_mode_main_admob regardless of the caller's casing.
        val key = "o7debug_sdk_filter_mode_${adUnitId}_${networkName}"
        // A missing key reads as false, so the adapter is kept unless the flag was set explicitly.
        return preferences.getBooleanSafe(key, false)
    }
}
