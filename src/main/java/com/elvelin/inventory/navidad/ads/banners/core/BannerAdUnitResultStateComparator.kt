/*
 * Orders banner results before falling back to the base comparator. Expired results go after
 * non-expired ones, and when exactly one of two ads is offline, the connectivity state decides
 * which one leads. A negative result places first before second.
 */
package com.elvelin.inventory.navidad.ads.banners.core

import com.elvelin.felis.core.networking.connectivity.ConnectivityObserver
import com.elvelin.inventory.navidad.core.storage.AdUnitResult
import com.elvelin.inventory.navidad.core.storage.AdUnitResultStates
import com.elvelin.inventory.navidad.core.storage.comparators.AdUnitResultStateComparator

class BannerAdUnitResultStateComparator(
    private val connectivityObserver: ConnectivityObserver
)
: AdUnitResultStateComparator() {
    // Expired results sort last; between an offline and an online ad the order depends on connectivity.
    override fun compare(first: AdUnitResult, second: AdUnitResult): Int {
        // Both expiry checks require the states to differ, so two EXPIRED results skip to the
        // offline comparison.
        return if (first.state != second.state && first.state == AdUnitResultStates.EXPIRED) {
            +1
        } else if (first.state != second.state && second.state == AdUnitResultStates.EXPIRED) {
            -1
        } else if (first.adAdapter.isOfflineAd() != second.adAdapter.isOfflineAd()) {
            // With the network up, the online ad leads unless the offline one is DISPLAYED or
            // ENDING; with it down, the reverse holds. For example, with the network up, a first
            // ad that is offline and DISPLAYED gives -1, so it stays ahead.
            if (connectivityObserver.isNetworkAvailable && first.adAdapter.isOfflineAd()) {
                return isAdapterStateDisplayedOrEnding(first.state, true)
            } else if (connectivityObserver.isNetworkAvailable && second.adAdapter.isOfflineAd()) {
                return isAdapterStateDisplayedOrEnding(second.state, false)
            } else if (!connectivityObserver.isNetworkAvailable && !first.adAdapter.isOfflineAd()) {
                return isAdapterStateDisplayedOrEnding(first.state, true)
            } else if (!connectivityObserver.isNetworkAvailable && !second.adAdapter.isOfflineAd()) {
                return isAdapterStateDisplayedOrEnding(second.state, false)
            } else {
                super.compare(first, second)
            }
        } else {
            super.compare(first, second)
        }
    }

    private fun isAdapterStateDisplayedOrEnding(adUnitResultState: AdUnitResultStates,
                                                firstElement: Boolean) : Int {
        val stateResult = adUnitResultState == AdUnitResultStates.DISPLAYED || adUnitResultState == AdUnitResultStates.ENDING
        // firstElement tells which side the state belongs to, so the sign flips: a displayed or
        // ending first ad returns -1, while a displayed or ending second ad returns +1.
        return if ((firstElement && stateResult) || (!firstElement && !stateResult)) {
            return -1
        } else {
            +1
        }
    }
}
