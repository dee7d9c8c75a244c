/*
 * When the config id names BEST_RANK, ignoring case, this builds a new best-rank strategy over the
 * unit's storage controller on each call. Any other id, known or unknown, is logged and yields
 * null.
 */
package com.elvelin.inventory.navidad.core.display

import com.elvelin.inventory.api.core.AdUnits
import com.elvelin.inventory.navidad.core.registry.AdStorageControllerRegistry
import com.elvelin.inventory.navidad.logging.logger
import com.elvelin.inventory.navidad.o7.config.NavidAdConfig

class AdDisplayRegistryImpl(private val adStorageControllerRegistry: AdStorageControllerRegistry) : AdDisplayRegistry {
    override fun getAdDisplayStrategy(adUnit: AdUnits, displayStrategyConfig: NavidAdConfig.DisplayStrategyConfig): AdDisplayStrategy? {

        val strategy = AdDisplayStrategies.getFromString(displayStrategyConfig.id)

        if (strategy == AdDisplayStrategies.BEST_RANK) {
            return BaseBestRankDisplayStrategy(adStorageControllerRegistry.getInstance(adUnit))
        }

        logger().debug("No display strategy received.")
        return null
    }
}
