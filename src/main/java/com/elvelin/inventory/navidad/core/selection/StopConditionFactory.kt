/*
 * Turns the selector config into StopCondition objects. createInstanceList converts each
 * configured backend value with StopConditions.convertFromBeToType and builds it through
 * createInstance. It then appends a force condition, plus a no-configuration condition when
 * nothing was configured.
 */
package com.elvelin.inventory.navidad.core.selection

import com.elvelin.inventory.navidad.core.common.AppLifecycleProvider
import com.elvelin.inventory.navidad.core.common.StopConditions
import com.elvelin.inventory.navidad.core.selection.conditions.FiniteIterationStopCondition
import com.elvelin.inventory.navidad.core.selection.conditions.ForceStopCondition
import com.elvelin.inventory.navidad.core.selection.conditions.NoConfigurationStopCondition
import com.elvelin.inventory.navidad.core.selection.conditions.StopCondition
import com.elvelin.inventory.navidad.core.selection.conditions.StorageSizeOneStopCondition
import com.elvelin.inventory.navidad.o7.config.NavidAdConfig

class StopConditionFactory(private val appLifecycleProvider: AppLifecycleProvider) {

    fun createInstance(stopConditions: StopConditions, config: NavidAdConfig.AdSelectorConfig): StopCondition {
        // UNKNOWN throws UnsupportedOperationException, so any configured value that converts to
        // UNKNOWN makes createInstanceList throw.
        return when (stopConditions) {
            StopConditions.FORCE -> ForceStopCondition(appLifecycleProvider)
            // Only this condition reads the config, taking its maxIteration.
            StopConditions.FINITE_ITERATION -> FiniteIterationStopCondition(config.maxIteration)
            StopConditions.STORAGE_FULL -> StorageSizeOneStopCondition()
            StopConditions.NO_CONFIG -> NoConfigurationStopCondition()
            StopConditions.UNKNOWN -> throw UnsupportedOperationException()
        }
    }

    fun createInstanceList(config: NavidAdConfig.AdSelectorConfig): List<StopCondition> {
        val list = mutableListOf<StopCondition>()
        config.stopConditions.forEach { list.add(createInstance(StopConditions.convertFromBeToType(it), config)) }
        // always add force after the configured conditions
        list.add(createInstance(StopConditions.FORCE, config))

        // if stop config not specified, use NoConfiguration
        if (list.size == 1) list.add(createInstance(StopConditions.NO_CONFIG, config))

        // Example: empty stopConditions gives [force, no-config], while one entry gives [that
        // condition, force], because the size is then 2.
        return list
    }
}
