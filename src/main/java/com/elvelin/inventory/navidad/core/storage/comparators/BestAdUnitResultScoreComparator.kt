package com.elvelin.inventory.navidad.core.storage.comparators

import com.elvelin.inventory.navidad.core.storage.AdUnitResult

/**
 * Comparator based on the AdUnitResult.
 * Used internally for determining the adapter to show
 */
internal object BestAdUnitResultScoreComparator: AdUnitResultComparator {

    override fun compare(first: AdUnitResult, second: AdUnitResult): Int {
        // An external rank overrides the adapter score; with neither, 0.0 is used, e.g. rank 3
        // beats score 5.0 only if the second has no rank.
        val firstScore = first.rank?.toDouble() ?: first.adAdapter.score ?: 0.0
        val secondScore = second.rank?.toDouble() ?: second.adAdapter.score ?: 0.0

        // Higher value sorts first, so the best candidate is at the head.
        return if (firstScore > secondScore) {
            -1
        } else if (firstScore < secondScore) {
            1
        } else {
            0
        }
    }
}
