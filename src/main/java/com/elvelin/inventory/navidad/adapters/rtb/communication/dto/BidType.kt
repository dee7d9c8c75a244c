package com.elvelin.inventory.navidad.adapters.rtb.communication.dto

/**
 * Bid Type
 *
 * Parsed from its system name (**banner** or **video**, case insensitive); unknown values
 * fall back to [MRAID].
 */
enum class BidType(
    val systemName: String
) {
    /**
     * systemName is the wire value that BidTypeAdapter writes and matches when parsing.
     */
    VAST("video"),
    MRAID("banner");

    companion object {
        /**
         * Matching ignores case and never fails. Any unknown or empty string gives MRAID.
         */
        fun fromString(value: String): BidType =
            entries.firstOrNull {
                it.systemName.equals(
                    value,
                    ignoreCase = true,
                )
            } ?: MRAID
    }
}
