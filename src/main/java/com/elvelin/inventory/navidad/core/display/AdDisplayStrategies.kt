/*
 * Lists the known display strategies. getFromString matches the constant name ignoring case, not
 * id, and returns null when none match.
 */
package com.elvelin.inventory.navidad.core.display

enum class AdDisplayStrategies(val id: String) {
    BEST_RANK("best-rank");

    companion object {
        fun getFromString(value: String): AdDisplayStrategies? {
            return entries.firstOrNull { it.name.equals(value, true) }
        }
    }
}
