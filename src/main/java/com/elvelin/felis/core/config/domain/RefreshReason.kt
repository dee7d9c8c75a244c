/*
 * Refresh reasons, each tied to one string that toString, serialize and deserialize all share.
 */
package com.elvelin.felis.core.config.domain

enum class RefreshReason(internal val value: String) {
    /** the client's country changed.**/
    CountryChange("countryChange");

    override fun toString() = value

    internal fun serialize(): String = value

    companion object {
        /**
         * Matches on value, so "countryChange" yields CountryChange; an unknown string makes first
         * throw NoSuchElementException.
         */
        fun deserialize(serializedValue: String): RefreshReason {
            return entries
                .first { it.value == serializedValue }
        }
    }
}
