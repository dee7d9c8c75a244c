package com.elvelin.inventory.navidad.core.selection

import com.elvelin.inventory.api.core.AdUnits
import com.elvelin.inventory.navidad.core.adapters.AdAdapter
import com.elvelin.inventory.navidad.core.common.TaskExecutorService
import com.elvelin.inventory.navidad.core.selection.conditions.StopCondition
import com.elvelin.inventory.navidad.core.selection.processors.AdSelectorProcessor
import com.elvelin.inventory.navidad.o7.config.NavidAdConfig

/**
 * Interface defining the required functionality for an ad selector registry.
 * It provides methods for retrieving ad selectors related to specific ad unit types and configurations.
 */
interface AdSelectorRegistry {

    /**
     * Retrieves a list of ad selectors based on the specified ad unit config.
     *
     * @param config The ad unit config whose ad selector configs are used.
     * @return A list of AdSelector instances corresponding to the given ad unit config or an empty list if no
     * selectors are found.
     * */
    fun getAdSelectors(
        config: NavidAdConfig.AdUnitConfig,
        publisherAdConfig: PublisherAdConfig,
        taskExecutorService: TaskExecutorService,
    ): List<AdSelector>

    /**
     * Retrieves a list of stop conditions based on the specific ad selector.
     *
     * @param config ad selector config to retrieve stop conditions.
     * @return A list of StopCondition instances corresponding to the given ad selector config.
     * */
    fun getStopConditions(config: NavidAdConfig.AdSelectorConfig): List<StopCondition>

    /**
     * Retrieves a list of preprocessors for a given ad selector.
     *
     * @param config ad selector config to retrieve processors.
     * @return A list of preprocessor instances based on the provided ad selector config.
     */
    fun getSelectorProcessors(
        config: NavidAdConfig.AdSelectorConfig,
        adUnit: AdUnits,
        adAdapters: List<AdAdapter>,
        taskExecutorService: TaskExecutorService,
    ): List<AdSelectorProcessor>?

    /**
     * Retrieves a list of preprocessors for a given ad mediation block item.
     *
     * @param config ad mediation block item config to retrieve processors.
     * @return A list of preprocessor instances based on the provided mediation block item config.
     */
    fun getSelectorProcessors(
        config: NavidAdConfig.BlockItemConfig,
        adUnit: AdUnits,
        adAdapters: List<AdAdapter>,
        taskExecutorService: TaskExecutorService,
    ): List<AdSelectorProcessor>?
}
