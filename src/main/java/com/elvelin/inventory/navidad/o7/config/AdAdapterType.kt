/*
 * Ad format kinds, each tied to a hyphenated system name used when reading and writing them.
 */
package com.elvelin.inventory.navidad.o7.config

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = false)
enum class AdAdapterType(val systemName: String) {
    REWARDED_INTERSTITIAL("rewarded-interstitial"),
    NATIVE_BANNER("native-banner"),
    VIDEO("video"),
    INTERSTITIAL("interstitial"),
    ;

    companion object {
        fun fromString(value: String? = null): AdAdapterType? {
            // Matches systemName ignoring case, so "VIDEO" gives VIDEO. Null or unmatched input
            // such as "banner" gives null instead of throwing.
            return entries.find { it.systemName.equals(value, ignoreCase = true) }
        }
    }
}
