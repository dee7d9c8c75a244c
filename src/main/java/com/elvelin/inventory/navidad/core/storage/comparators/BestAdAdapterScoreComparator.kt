package com.elvelin.inventory.navidad.core.storage.comparators

import com.elvelin.inventory.navidad.core.adapters.AdAdapter

/**
 * Simple comparator based on the AdAdapter
 * Used to sort providers for use by retrievals and pulling resources.
 * Will return 0 for each pairing if there's no price discovery data.
 */
class BestAdAdapterScoreComparator<T: AdAdapter>(
    private val ignoreOffline: Boolean = false
): Comparator<T> {

    /**
     * Uses internal state of [AdAdapter] to center comparisons for use in fetching a best adapter
     */
    override fun compare(first: T, second: T): Int {
        if (ignoreOffline) {
            // With ignoreOffline, an offline ad always sorts first, and when both are offline they
            // are ordered by score like any other pair.
            if (first.isOfflineAd() && !second.isOfflineAd()) {
                return -1
            } else if (second.isOfflineAd() && !first.isOfflineAd()) {
                return 1
            }
        }

        // A missing score counts as 0.0, so unscored adapters tie with each other and with zero
        // scores.
        val firstScore = first.score ?: 0.0
        val secondScore = second.score ?: 0.0

        // Descending order: a score of 2.5 sorts ahead of 1.0.
        return if (firstScore > secondScore) {
            -1
        } else if (firstScore < secondScore) {
            1
        } else {
            0
        }
    }
}
