/*
 * Supplies the best-rank display strategy, which takes all display behaviour from
 * BaseAdDisplayStrategy and adds only its identifier and BestAdUnitResultScoreComparator for
 * ordering ad unit results.
 */
package com.elvelin.inventory.navidad.core.display

import com.elvelin.inventory.navidad.core.storage.AdStorageController
import com.elvelin.inventory.navidad.core.storage.comparators.AdUnitResultComparator
import com.elvelin.inventory.navidad.core.storage.comparators.BestAdUnitResultScoreComparator

class BaseBestRankDisplayStrategy(adStorageController: AdStorageController) :
    BaseAdDisplayStrategy(adStorageController) {

    override val name: AdDisplayStrategies
        get() = AdDisplayStrategies.BEST_RANK

    override val adUnitResultComparator: AdUnitResultComparator
        get() = BestAdUnitResultScoreComparator
}
