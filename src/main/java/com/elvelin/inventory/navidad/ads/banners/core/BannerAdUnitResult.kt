/*
 * A banner-specific stored result that holds a BannerAdAdapter, so the adapter's timing getters
 * can be reached without casting.
 */
package com.elvelin.inventory.navidad.ads.banners.core

import com.elvelin.inventory.navidad.ads.banners.BannerAdAdapter
import com.elvelin.inventory.navidad.core.storage.AdUnitResult
import com.elvelin.inventory.navidad.core.storage.AdUnitResultStates

import timber.log.Timber

class BannerAdUnitResult(override val adAdapter: BannerAdAdapter) : AdUnitResult(adAdapter) {
    /**
     * Recording the shown interval always moves the result to COMPLETED, whatever its prior state.
     */
    public override fun updateShownTimeInterval(timeInterval: Long) {
        Timber.v("${adAdapter.adProviderId} updateShownTimeInterval($timeInterval) - Entry")
        shownTimeInterval = timeInterval
        state = AdUnitResultStates.COMPLETED
        Timber.v("${adAdapter.adProviderId} updateShownTimeInterval() - Exit($state)")
    }

    /**
     * Read from the adapter on each access, not cached.
     */
    val endingTimeIntervalMillis: Long
        get() = adAdapter.getEndingTimeIntervalMillis()

    val completedTimeIntervalMillis: Long
        get() = adAdapter.getCompletedTimeIntervalMillis()
}
