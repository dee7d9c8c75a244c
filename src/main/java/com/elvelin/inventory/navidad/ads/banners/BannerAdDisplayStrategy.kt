/*
 * Holds shared banner strategy limits: the retry interval converted from seconds to milliseconds,
 * and the load counter limit widened to Long. For example, 30 seconds becomes 30000 milliseconds.
 */
package com.elvelin.inventory.navidad.ads.banners

import com.elvelin.inventory.navidad.core.display.BaseAdDisplayStrategy
import com.elvelin.inventory.navidad.core.storage.AdStorageController
import java.util.concurrent.TimeUnit

internal abstract class BannerAdDisplayStrategy(
    adStorageController: AdStorageController,
    bannerRetryLoadIntervalSecs: Int,
    bannerLoadCounterLimit: Int,
) : BaseAdDisplayStrategy(adStorageController) {
    val reloadTimeIntervalMillis = TimeUnit.SECONDS.toMillis(bannerRetryLoadIntervalSecs.toLong())
    val loadCounterLimit = bannerLoadCounterLimit.toLong()
}
