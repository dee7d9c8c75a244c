/*
 * Banner strategy registered under the BEST_RANK name. It orders stored ad unit results with the
 * best-score comparator and inherits the reload interval and load counter limit from
 * `BannerAdDisplayStrategy`.
 */
package com.elvelin.inventory.navidad.ads.banners

import com.elvelin.inventory.navidad.core.display.AdDisplayStrategies
import com.elvelin.inventory.navidad.core.storage.AdStorageController
import com.elvelin.inventory.navidad.core.storage.comparators.AdUnitResultComparator
import com.elvelin.inventory.navidad.core.storage.comparators.BestAdUnitResultScoreComparator

internal class BannerBestRankDisplayStrategy(
    adStorageController: AdStorageController,
    bannerRetryLoadIntervalSecs: Int,
    bannerLoadCounterLimit: Int,
) :
    BannerAdDisplayStrategy(adStorageController, bannerRetryLoadIntervalSecs, bannerLoadCounterLimit) {

    override val name = AdDisplayStrategies.BEST_RANK
    /**
     * Decides which stored result ranks first when a banner is picked for display.
     */
    override val adUnitResultComparator: AdUnitResultComparator = BestAdUnitResultScoreComparator
}
