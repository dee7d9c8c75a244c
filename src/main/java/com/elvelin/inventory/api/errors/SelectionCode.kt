/*
 * Lists mediation selection error codes, each exposing a dot-separated id under the selection
 * prefix through MediationErrorCode.
 */
package com.elvelin.inventory.api.errors

/**
 * codes for errors occurring during mediation process.
 *
 * @suppress
 */
enum class SelectionCode(override val id: String) : MediationErrorCode {
    TIMEOUT("selection.timeout"),
    NO_FILL("selection.no_fill"),
    INTERRUPTED("selection.interrupted"),
    MISSING_SELECTORS("selection.missing_selectors"),
    MISSING_ADAPTERS("selection.missing_adapters"),
    MISSING_AD_UNIT("selection.missing_ad_unit"),
    INVALID_CONFIG("selection.invalid_config"),
    /**
     * The id string here ends in undefined, so it differs from the constant name.
     */
    UNKNOWN("selection.undefined"),
    RTB_UNKNOWN("selection.rtb.undefined")
}
