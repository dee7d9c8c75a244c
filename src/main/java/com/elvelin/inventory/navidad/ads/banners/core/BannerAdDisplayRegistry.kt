/*
 * Chooses how banners for one ad unit are displayed, based on the display strategy config. The
 * config id is parsed with AdDisplayStrategies.getFromString, and only BEST_RANK produces a
 * BannerBestRankDisplayStrategy, bound to the unit's storage controller from the injected
 * registry.
 */
package com.elvelin.inventory.navidad.ads.banners.core

import com.elvelin.inventory.api.core.AdUnits
import com.elvelin.inventory.navidad.ads.banners.BannerBestRankDisplayStrategy
import com.elvelin.inventory.navidad.core.display.AdDisplayRegistry
import com.elvelin.inventory.navidad.core.display.AdDisplayStrategies
import com.elvelin.inventory.navidad.core.display.AdDisplayStrategy
import com.elvelin.inventory.navidad.core.registry.AdStorageControllerRegistry
import com.elvelin.inventory.navidad.o7.config.NavidAdConfig

import javax.inject.Inject

import timber.log.Timber

class BannerAdDisplayRegistry @Inject constructor(
    private val adStorageControllerRegistry: AdStorageControllerRegistry
) : AdDisplayRegistry {
    override fun getAdDisplayStrategy(adUnit: AdUnits, displayStrategyConfig: NavidAdConfig.DisplayStrategyConfig): AdDisplayStrategy? {
        return if (AdDisplayStrategies.getFromString(displayStrategyConfig.id) == AdDisplayStrategies.BEST_RANK) {
            // A new strategy is built on every call from the config's banner retry interval
            // (seconds) and load counter limit, passed unchanged. Any other id yields null, which
            // callers must handle.
            val displayStrategy = BannerBestRankDisplayStrategy(adStorageControllerRegistry.getInstance(adUnit),
                displayStrategyConfig.bannerRetryLoadIntervalSecs, displayStrategyConfig.bannerLoadCounterLimit)
            Timber.v("$adUnit DisplayRegistry getAdDisplayStrategy: $displayStrategy")
            displayStrategy
        } else {
            Timber.d("$adUnit DisplayRegistry getAdDisplayStrategy: null.")
            null
        }
    }
}
