package com.elvelin.inventory.navidad.core.selection

/**
 * Enum representing different types of ad selectors available in the SDK.
 * Each selector defines a specific strategy and logic for ad selection.
 *
 * @property systemName The system name associated with the ad selector.
 */
enum class AdSelectors(val systemName: String) {
    /**
     * The constructor argument is systemName. Lookups in getFromString compare against the enum
     * name instead, which here differs only in case.
     */
    HYBRID_MEDIATION_01("hybrid_mediation_01") {
        override val isSplitProcessors = true
    },
    DYNAMIC_MEDIATION_01("dynamic_mediation_01") {
        override val isSplitProcessors = true
    },
    OPTIMIZED_HYBRID_MEDIATION_01("optimized_hybrid_mediation_01") {
        override val isSplitProcessors = true
    },
    BLOCK_MEDIATION_MAX_PRICE_01("block_mediation_max_price_01") {
        override val isSplitProcessors = true
    }
    ;

    /**
     * Each entry must override this flag. Every current entry sets it to true.
     */
    abstract val isSplitProcessors: Boolean

    companion object {
        /**
         * Retrieves an AdSelectors enum whose name matches the provided string, ignoring case.
         *
         * @param value The string representation of the AdSelectors.
         * @return The corresponding AdSelectors enum or null if no match is found.
         */
        fun getFromString(value: String): AdSelectors? {
            // Returns the first case-insensitive match on name, or null when nothing matches,
            // including for an empty string.
            return entries.firstOrNull { it.name.equals(value, true) }
        }
    }
}
