/*
 * Provides the ad adapters for an ad unit in two ways. Two overloads build adapter lists directly:
 * one from the unit config and selectors, the other for a single block item with its own selector
 * config. A third method returns factories instead, so adapters are created only when invoked.
 * Callers supply the task executor used by the built adapters.
 */
package com.elvelin.inventory.navidad.core.adapters

import com.elvelin.inventory.navidad.core.common.TaskExecutorService
import com.elvelin.inventory.navidad.core.selection.AdSelectors
import com.elvelin.inventory.navidad.core.selection.PublisherAdConfig
import com.elvelin.inventory.navidad.core.yieldoptimizer.config.AdCallConfig
import com.elvelin.inventory.navidad.o7.config.NavidAdConfig

interface AdAdapterRegistry {
    /**
     * Return a list of AdAdapters for [config].
     */
    fun getAdAdapters(
        config: NavidAdConfig.AdUnitConfig,
        publisherAdConfig: PublisherAdConfig,
        adSelectors: AdSelectors,
        taskExecutorService: TaskExecutorService,
    ): List<AdAdapter>

    /**
     * Return a list of AdAdapters for [blockItemConfig].
     */
    fun getAdAdapters(
        blockItemConfig: NavidAdConfig.BlockItemConfig,
        config: NavidAdConfig.AdUnitConfig,
        publisherAdConfig: PublisherAdConfig,
        adSelectorConfig: NavidAdConfig.AdSelectorConfig,
        taskExecutorService: TaskExecutorService,
    ): List<AdAdapter>

    /**
     * Each factory is keyed by a string and may return null, so callers must handle a factory that
     * yields no adapter.
     */
    fun getAdAdapterFactoriesForYo(
        config: NavidAdConfig.AdUnitConfig,
        publisherAdConfig: PublisherAdConfig,
        adCallConfigs: List<AdCallConfig>,
    ): Map<String, () -> AdAdapter?>
}
