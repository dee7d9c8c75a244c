package com.elvelin.inventory.navidad.core.storage.comparators

import com.elvelin.inventory.navidad.core.storage.AdUnitResult

/**
 * Helper comparator to push entries in AdUnitResult to the top based on their state
 *
 * Expired entries are intended to be moved to the bottom.  A nested comparator is provided
 * in an attempt to continue the sorting for "ready" AdUnits, if wanted.
 */
open class AdUnitResultStateComparator(): AdUnitResultComparator {
    var deepComparator: AdUnitResultComparator? = null
        private set

    /**
     * Uses internal state of [AdUnitResult] and a nested comparator to center AdUnitResultStates
     * for use in fetching a best adapter
     */
    override fun compare(first: AdUnitResult, second: AdUnitResult): Int {
        // Higher priority sorts first, e.g. ENDING (30) before DISPLAYED (20) before READY (10).
        val firstState = first.state.priority
        val secondState = second.state.priority

        return if (firstState > secondState) {
            -1
        } else if (firstState < secondState) {
            1
        } else {
            // Equal priorities fall through to the nested comparator; with none set the pair stays
            // tied at 0.
            deepComparator?.compare(first, second) ?: 0
        }
    }

    fun setDeeperComparator(comparator: AdUnitResultComparator?) {
        deepComparator = comparator
    }
}
