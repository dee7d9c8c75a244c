/*
 * Decides for each provider network whether an adapter is filtered by checking the user's age from
 * the legislation service against a configured range. The range comes from the settings entry
 * keyed by the CUSTOM_AGE_FILTER name, whose MIN_AGE and MAX_AGE strings are parsed as integers. A
 * missing or non-numeric age, a missing or empty settings entry, or an age outside the range
 * filters the adapter.
 */
package com.elvelin.inventory.navidad.core.adapters.filters

import com.elvelin.inventory.navidad.AppServices
import com.elvelin.inventory.navidad.core.adapters.filters.context.AdapterFilterContext
import com.elvelin.inventory.navidad.core.common.AdapterFilters

internal class CustomAgeFilter(
    private val appServices: AppServices,
    private var customAgeSettings: Map<String, Map<String, String>>,
) : AdapterFilter {

    override val adapterFilterType: AdapterFilters = AdapterFilters.CUSTOM_AGE_FILTER
    /**
     * Set only on the paths that return true, so after an age that passes it still holds the
     * reason from an earlier rejection.
     */
    override var filterReason: String? = null
        private set

    /**
     * This filter determines if a custom age range has been set in the custom age settings and,
     * if so, whether the user's age falls within it.
     */
    override fun isFiltered(adapterFilterContext: AdapterFilterContext): Boolean {
        val userAge = appServices.legislationService.getLegislationUserData(
            adapterFilterContext.providerNetwork
        ).age
        val userAgeInt = userAge?.toIntOrNull()
        if (userAgeInt == null) {
            //Early return if age has not been set
            filterReason = AGE_NOT_KNOWN
            return true
        }

        val customAgeFilterSettingsMap = customAgeSettings[
                AdapterFilters.CUSTOM_AGE_FILTER.name
        ]?.takeUnless { it.isEmpty() }

        customAgeFilterSettingsMap?.let {
            // A missing or unparseable bound falls back to the Int extreme and leaves that side
            // open; for example, only MIN_AGE "13" accepts age 13 and up.
            val minAgeString = customAgeFilterSettingsMap["MIN_AGE"]?.toIntOrNull() ?: Int.MIN_VALUE
            val maxAgeString = customAgeFilterSettingsMap["MAX_AGE"]?.toIntOrNull() ?: Int.MAX_VALUE

            when {
                userAgeInt < minAgeString -> {
                    filterReason = REJECTED_BELOW_MIN_AGE_LIMIT
                    return true
                }
                // MAX_AGE is exclusive: with MAX_AGE 18, age 18 is rejected and age 17 passes.
                userAgeInt >= maxAgeString -> {
                    filterReason = REJECTED_OVER_MAX_AGE_LIMIT
                    return true
                }
                else -> {
                    return false
                }
            }
        } ?: run {
            filterReason = REJECTED_NO_AGE_LIMIT_SET
            return true
        }
    }

    /**
     * Replaces the custom age settings; used for testing.
     */
    fun setNewCustomAgeSettingsForTesting(newSettings: Map<String, Map<String, String>>) {
        customAgeSettings = newSettings
    }

    companion object {
        private const val AGE_NOT_KNOWN = "age-not-known"
        private const val REJECTED_BELOW_MIN_AGE_LIMIT = "below-min-age-limit"
        private const val REJECTED_NO_AGE_LIMIT_SET = "no-age-limit-set"
        private const val REJECTED_OVER_MAX_AGE_LIMIT = "over-max-age-limit"
    }
}
