/*
 * Holds the IAB key names for the US privacy string and the TCF consent string.
 */
package com.elvelin.inventory.api.o7.legislation

object PublicLegislationData {
    const val SP_KEY_IABUS_PRIVACY_STRING = "IABUSPrivacy_String"

    const val SP_KEY_IABTCF_TC_STRING = "IABTCF_TCString"
}
