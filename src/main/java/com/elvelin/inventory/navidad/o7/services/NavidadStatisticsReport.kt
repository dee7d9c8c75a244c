/*
 * Counts timeouts per ad unit in one process-wide map, created on first use, and reads them back
 * per unit or summed per ad type.
 */
package com.elvelin.inventory.navidad.o7.services

import com.elvelin.inventory.api.core.AdTypes
import com.elvelin.inventory.api.core.AdUnits

/**
 * Utility class to generate statistics for Navidad integration
 */
internal object NavidadStatisticsReport {

    private val timeoutsPerAdUnit: MutableMap<AdUnits, Int> by lazy { mutableMapOf() }

    fun increaseTimeout(adUnit: AdUnits) {
        timeoutsPerAdUnit[adUnit] = (timeoutsPerAdUnit[adUnit] ?: 0) + 1
    }

    fun getTimeoutsPerAdUnit(adUnit: AdUnits) = timeoutsPerAdUnit.toMap()[adUnit] ?: 0

    /**
     * Sums all units of that type, so counts of 2 and 3 give 5, and no matching unit gives 0.
     */
    fun getTimeoutsPerAdType(adType: AdTypes) =
        timeoutsPerAdUnit.toMap().filter { it.key.type == adType }.values.sum()
}
