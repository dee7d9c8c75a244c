/*
 * Builds the filter objects for an ad adapter from its config. createInstanceList walks the
 * config's filter names and keeps those whose AdapterFilters value is isBeConfigurable. It hands
 * each one to createNewInstance, which maps the kind to a concrete filter. The injected app
 * services, connectivity observer and performance tracker are passed into the filters that need
 * them, and several filters are wrapped in PerformanceTrackerFilter.
 */
package com.elvelin.inventory.navidad.core.factories

import com.elvelin.felis.core.networking.connectivity.ConnectivityObserver
import com.elvelin.felis.core.performance.PerformanceTracker
import com.elvelin.inventory.navidad.AppServices
import com.elvelin.inventory.navidad.core.adapters.filters.AdapterFilter
import com.elvelin.inventory.navidad.core.adapters.filters.CapAdapterFilter
import com.elvelin.inventory.navidad.core.adapters.filters.ConnectionFilter
import com.elvelin.inventory.navidad.core.adapters.filters.CustomAgeFilter
import com.elvelin.inventory.navidad.core.adapters.filters.HbDataFilter
import com.elvelin.inventory.navidad.core.adapters.filters.IbaAdapterFilter
import com.elvelin.inventory.navidad.core.adapters.filters.OptOutFilter
import com.elvelin.inventory.navidad.core.adapters.filters.OverAgeFilter
import com.elvelin.inventory.navidad.core.adapters.filters.PerformanceTrackerFilter
import com.elvelin.inventory.navidad.core.adapters.filters.SdkStateFilter
import com.elvelin.inventory.navidad.core.adapters.filters.StorageFilter
import com.elvelin.inventory.navidad.core.adapters.filters.TestSdkFilter
import com.elvelin.inventory.navidad.core.adapters.filters.UnderAgeFilter
import com.elvelin.inventory.navidad.core.adapters.filters.UnknownOrUnderAgeFilter
import com.elvelin.inventory.navidad.core.adapters.filters.UserDataFilter
import com.elvelin.inventory.navidad.core.common.AdapterFilters
import com.elvelin.inventory.navidad.logging.logger
import com.elvelin.inventory.navidad.o7.config.NavidAdConfig
import javax.inject.Inject

class AdAdapterFilterFactoryImpl @Inject constructor(
    private val appServices: AppServices,
    private val connectivityObserver: ConnectivityObserver,
    private val performanceTracker: PerformanceTracker
) : AdAdapterFilterFactory {

    /**
     * Keeps the config's order and does not remove duplicates, so a name listed twice yields two
     * filters. With three names where the second is not configurable, the result holds two
     * filters, for the first and third names.
     */
    override fun createInstanceList(config: NavidAdConfig.AdAdapterConfig): List<AdapterFilter> {
        val filterInstances = ArrayList<AdapterFilter>()
        // A config without a filter list yields an empty result.
        val adFilters = config.filterList ?: emptyList()
        for (actFilter in adFilters) {
            // This conversion sits outside the try, so anything it throws leaves the method
            // instead of being logged.
            val filter = AdapterFilters.getFromString(actFilter)
            if (!filter.isBeConfigurable) {
                continue
            }
            // A filter whose construction throws is logged and left out, and the loop goes on with
            // the next name, so the list can be shorter than the configured names.
            try {
                filterInstances.add(createNewInstance(filter, config.customAgeSettings))
            } catch (ex: Exception) {
                logger().error(ex.localizedMessage ?: "", ex)
            }
        }
        return filterInstances
    }

    override fun createNewInstance(
        adapterFilters: AdapterFilters,
        customAgeSettings: Map<String, Map<String, String>>
    ): AdapterFilter {
        // The when has no else branch, so it compiles only while it names every AdapterFilters
        // value, and a new value needs a branch here. This override never returns null, although
        // the interface allows it.
        return when (adapterFilters) {
            AdapterFilters.IBA_FILTER -> {
                // Wrapped filters receive the shared performanceTracker along with the inner
                // filter. The cap, storage, user data, SDK state, HB data and test SDK filters are
                // returned unwrapped.
                PerformanceTrackerFilter(
                    IbaAdapterFilter(appServices),
                    performanceTracker
                )
            }

            AdapterFilters.HAS_CAP -> {
                CapAdapterFilter()
            }

            AdapterFilters.CONNECTION_FILTER -> {
                PerformanceTrackerFilter(
                    ConnectionFilter(connectivityObserver),
                    performanceTracker
                )
            }

            AdapterFilters.STORAGE_FILTER -> {
                StorageFilter()
            }

            AdapterFilters.OPTOUT_FILTER -> {
                PerformanceTrackerFilter(
                    OptOutFilter(appServices),
                    performanceTracker
                )
            }

            AdapterFilters.USERDATA_FILTER -> {
                UserDataFilter(appServices)
            }

            AdapterFilters.SDK_STATE_FILTER -> {
                SdkStateFilter()
            }

            AdapterFilters.OVER_AGE_FILTER -> {
                PerformanceTrackerFilter(
                    OverAgeFilter(appServices),
                    performanceTracker
                )
            }

            AdapterFilters.UNDER_AGE_FILTER -> {
                PerformanceTrackerFilter(
                    UnderAgeFilter(appServices),
                    performanceTracker
                )
            }

            AdapterFilters.UNKNOWN_OR_UNDER_AGE_FILTER -> {
                PerformanceTrackerFilter(
                    UnknownOrUnderAgeFilter(appServices),
                    performanceTracker
                )
            }

            // Only this branch uses customAgeSettings, and every other kind ignores the argument.
            AdapterFilters.CUSTOM_AGE_FILTER -> {
                PerformanceTrackerFilter(
                    CustomAgeFilter(appServices, customAgeSettings),
                    performanceTracker
                )
            }

            AdapterFilters.HB_DATA_FILTER -> {
                HbDataFilter(null)
            }

            AdapterFilters.TEST_SDK_FILTER -> {
                TestSdkFilter()
            }
        }
    }
}
