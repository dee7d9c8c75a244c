package com.mibefen.sdk.engine.features.rbu

/**
 * Enum defining the available Report by User (RBU) reasons.
 *
 * Each reason has:
 * - A unique reason ID
 * - A wire value string
 * - A display text
 */
enum class ReportByUserReason(
    val id: Int,
    val wireValue: String,
    val displayText: String
) {
    /**
     * Ids are looked up by fromId, so each must stay unique. OTHER deliberately sits at 99,
     * outside the 1 to 10 run, so new reasons can take 11 onward.
     */
    AUTO_PLAY(1, "AUTO_PLAY", "Plays Sound or Video Automatically"),
    OFFENSIVE(2, "OFFENSIVE", "Contains Offensive Content"),
    DECEPTIVE(3, "DECEPTIVE", "Deceptive or Misleading"),
    POP_UP(4, "POP_UP", "Initiated a Pop-up"),
    DISLIKE_AD(5, "DISLIKE_AD", "I Don't Like the Ad Content"),
    REGULATION_VIOLATION(6, "REGULATION_VIOLATION", "Regulation Violation"),
    CONTENT_COVERED(7, "CONTENT_COVERED", "Covers the Site Content"),
    FLICKER_AD(8, "FLICKER_AD", "Flickering Ad"),
    IRRELEVANT(9, "IRRELEVANT", "Not Relevant to Me"),
    BROKEN_AD(10, "BROKEN_AD", "Broken Ad"),
    OTHER(99, "OTHER", "Other");

    companion object {
        /**
         * Finds a reason by its reason ID.
         *
         * @param id The reason ID
         * @return The matching ReportByUserReason or OTHER if not found
         */
        fun fromId(id: Int): ReportByUserReason {
            // An unknown or removed id falls back to OTHER instead of throwing, so a report with a
            // bad id is still recorded, just under the wrong reason.
            return values().find { it.id == id } ?: OTHER
        }
    }
}
