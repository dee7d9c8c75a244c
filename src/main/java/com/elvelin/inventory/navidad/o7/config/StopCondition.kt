/*
 * Lists the stop conditions; fromString matches a constant name ignoring case, so "storage_full"
 * gives STORAGE_FULL and an unknown string gives null.
 */
package com.elvelin.inventory.navidad.o7.config

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = false)
public enum class StopCondition {
    FINITE_ITERATION, IBA_FILTER, STORAGE_FULL;

    internal companion object {
        public fun fromString(value: String): StopCondition? {
            return entries.firstOrNull { it.name.equals(value, true) }
        }
    }
}
