package com.elvelin.inventory.navidad.core.selection

import com.elvelin.inventory.api.core.AdUnits
import com.elvelin.inventory.navidad.core.adapters.AdAdapter

/**
 * Stores metadata about the ad selection process.
 */
internal object SelectionMetaData {
    val selectionMediationTypes: MutableMap<AdUnits, MediationType> by lazy { mutableMapOf() }

    /**
     * Records one mediation type per ad unit, replacing any earlier value for that unit.
     */
    fun checkCurrentMediation(adAdapters: List<AdAdapter>, adUnit: AdUnits) {
        // check if any adapter is using levelplay.
        adAdapters.forEach {
            // LevelPlay takes precedence: it is checked over all adapters before any "max" match
            // is considered.
            if (it.adProviderId.contains("levelplay")) {
                selectionMediationTypes[adUnit] = MediationType.LEVELPLAY
                return
            }
        }

        // check if any adapter is using max.
        adAdapters.forEach {
            // This is a substring match, so any provider id containing "max" selects MAX.
            if (it.adProviderId.contains("max")) {
                selectionMediationTypes[adUnit] = MediationType.MAX
                return
            }
        }

        // O7 is the fallback, including for an empty adapter list.
        selectionMediationTypes[adUnit] = MediationType.O7
    }
}
