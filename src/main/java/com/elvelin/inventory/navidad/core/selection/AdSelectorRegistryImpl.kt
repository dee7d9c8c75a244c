package com.elvelin.inventory.navidad.core.selection

import com.elvelin.inventory.api.core.AdUnits
import com.elvelin.inventory.navidad.core.adapters.AdAdapter
import com.elvelin.inventory.navidad.core.common.TaskExecutorService
import com.elvelin.inventory.navidad.core.selection.conditions.StopCondition
import com.elvelin.inventory.navidad.core.selection.processors.AdSelectorProcessor
import com.elvelin.inventory.navidad.logging.logger
import com.elvelin.inventory.navidad.o7.config.NavidAdConfig
import javax.inject.Inject

/**
 * Implementation of the AdSelectorRegistry interface to wrangle the right selector for the job!
 *
 * This class provides ad selectors, stop conditions and selector processors built from the ad configuration.
 */
internal class AdSelectorRegistryImpl @Inject constructor(
    private val adSelectorFactory: AdSelectorFactory,
    private val stopConditionFactory: StopConditionFactory,
    private val adSelectorProcessorFactory: AdSelectorProcessorFactory,
) : AdSelectorRegistry {

    /**
     * Retrieves a list of AdSelector instances based on the specified ad unit config.
     *
     * @param config The ad unit config whose ad selector configs are used.
     * @param publisherAdConfig A configuration for a specific ad unit instance.
     * @return A list of AdSelector instances for the given ad unit config.
     */
    override fun getAdSelectors(config: NavidAdConfig.AdUnitConfig, publisherAdConfig: PublisherAdConfig, taskExecutorService: TaskExecutorService): List<AdSelector> {
        logger().debug("getAdSelectors() - Entry")
        val adSelectors = getAdSelectorsByUnitType(
            publisherAdConfig,
            config,
            taskExecutorService
        )
        logger().debug("getAdSelectors(Selectors - $adSelectors) - Exit")
        return adSelectors
    }

    override fun getStopConditions(config: NavidAdConfig.AdSelectorConfig): List<StopCondition> {
        logger().debug("getStopConditions() - Entry")
        // Every call builds a fresh list from the factory, so stop conditions are never shared
        // between calls.
        val stopConditions = stopConditionFactory.createInstanceList(config)
        logger().debug("getStopConditions(Selectors - $stopConditions) - Exit")
        return stopConditions
    }

    override fun getSelectorProcessors(
        config: NavidAdConfig.AdSelectorConfig,
        adUnit: AdUnits,
        adAdapters: List<AdAdapter>,
        taskExecutorService: TaskExecutorService,
    ): List<AdSelectorProcessor>? {
        return adSelectorProcessorFactory.createInstances(config, adUnit, adAdapters, taskExecutorService)
    }

    override fun getSelectorProcessors(
        config: NavidAdConfig.BlockItemConfig,
        adUnit: AdUnits,
        adAdapters: List<AdAdapter>,
        taskExecutorService: TaskExecutorService,
    ): List<AdSelectorProcessor>? {
        return adSelectorProcessorFactory.createInstances(config, adUnit, adAdapters, taskExecutorService)
    }

    /**
     * Creates an ad selector for each ad selector config of the ad unit config.
     * Configs with an unknown selector id are logged and skipped.
     *
     * @param config The ad unit config whose ad selector configs are used.
     * @return A list of AdSelector instances for the given ad unit config.
     */
    private fun getAdSelectorsByUnitType(
        publisherAdConfig: PublisherAdConfig,
        config: NavidAdConfig.AdUnitConfig,
        taskExecutorService: TaskExecutorService
    ): List<AdSelector> {
        // mapNotNull drops configs whose id is unknown, so the result can be shorter than
        // adSelectorConfigs or empty. The output order follows the iteration order of the map's
        // values.
        return config.adSelectorConfigs.values.mapNotNull { adSelectorConfig ->
            val adSelector = AdSelectors.getFromString(adSelectorConfig.id)
            // An unknown id is logged and skipped rather than thrown, so one bad config entry does
            // not stop the other selectors from being built.
            if (adSelector == null) {
                logger().error("No adSelector registered for BE ids [beSelectorId: ${adSelectorConfig.id}]")
                null
            } else {
                // The registry passes itself as adSectorRegistry. Block mediation uses it to
                // create processors for each block item.
                adSelectorFactory.createInstance(
                    adSelector,
                    taskExecutorService,
                    config,
                    adSelectorConfig,
                    publisherAdConfig,
                    this
                )
            }
        }
    }
}
