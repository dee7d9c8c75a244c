/*
 * Ad formats, each tied to the string id that resolveFrom matches.
 */
package com.elvelin.inventory.api.core

enum class AdTypes(val id: String) {
    BANNER("banner"),
    INTERSTITIAL("interstitial"),
    /**
     * The id "video" differs from the constant's name.
     */
    REWARDED("video"),
    NATIVE("gamewall"),
    MREC("mrec"),
    SPLASH("splashscreen"),
    HOT_SPLASH("hot_splashscreen"),
    GAME_WALL_GRID("gamewall_grid");

    fun isAnyOf(vararg adTypes: AdTypes): Boolean = adTypes.any { it == this }

    companion object {
        /**
         * Exact, case-sensitive match on id; an unknown id returns null.
         */
        fun resolveFrom(id: String): AdTypes? = entries.find { it.id == id }
    }
}
