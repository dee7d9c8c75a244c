package com.elvelin.inventory.api.errors

/**
 * Codes used to describe error situations.
 *
 * @suppress
 */
sealed interface MediationErrorCode {
    /**
     * The id is a dotted string, as "show.ad_expired", that names the area first.
     */
    val id: String
}
