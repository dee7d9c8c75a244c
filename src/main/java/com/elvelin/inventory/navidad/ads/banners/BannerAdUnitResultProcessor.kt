/*
 * Records how long a shown banner ad unit result was displayed, then hands the result to the base
 * processor's update. A null result skips the time update, but `onUpdateAdUnitResult` is still
 * called with null.
 */
package com.elvelin.inventory.navidad.ads.banners

import com.elvelin.inventory.api.core.AdUnits
import com.elvelin.inventory.navidad.core.display.BaseAdUnitResultProcessor
import com.elvelin.inventory.navidad.core.registry.AdStorageControllerRegistry
import com.elvelin.inventory.navidad.core.storage.AdUnitResult
import timber.log.Timber

class BannerAdUnitResultProcessor(
    adStorageControllerRegistry: AdStorageControllerRegistry,
) : BaseAdUnitResultProcessor(adStorageControllerRegistry) {

    /**
     * AdUnits that are SUCCESSFULLY show, need to be updated by their retrieved adUnitResult
     */
    fun updateShownTimeInterval(adUnit: AdUnits, adUnitResult: AdUnitResult?, timeIntervalMillis: Long) {
        Timber.d("$adUnit ResultProcessor updateShownTimeInterval(${adUnitResult?.adAdapter?.adProviderId}, shownTime=$timeIntervalMillis) - Entry")
        adUnitResult?.updateShownTimeInterval(timeIntervalMillis)

        // Runs even when `adUnitResult` is null, so the base update sees every call.
        onUpdateAdUnitResult(adUnit, adUnitResult)
        Timber.d("$adUnit ResultProcessor updateShownTimeInterval() - Exit")
    }
}
