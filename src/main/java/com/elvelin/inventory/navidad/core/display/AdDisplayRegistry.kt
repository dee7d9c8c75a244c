/*
 * Resolves an ad unit and a display-strategy config to a strategy, or to null when none applies.
 */
package com.elvelin.inventory.navidad.core.display

import com.elvelin.inventory.api.core.AdUnits
import com.elvelin.inventory.navidad.o7.config.NavidAdConfig

interface AdDisplayRegistry {
    fun getAdDisplayStrategy(adUnit: AdUnits, displayStrategyConfig: NavidAdConfig.DisplayStrategyConfig):AdDisplayStrategy?
}
