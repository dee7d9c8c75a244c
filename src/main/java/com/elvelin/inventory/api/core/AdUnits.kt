/*
 * Names an ad unit by id and format, with two default units predefined.
 */
package com.elvelin.inventory.api.core

data class AdUnits(
    val id: String,
    val type: AdTypes
) {
    companion object {
        /**
         * JvmField exposes these defaults to Java as static fields without getters.
         */
        @JvmField
        val DEFAULT_BANNER = AdUnits("default-banner", AdTypes.BANNER)

        @JvmField
        val DEFAULT_INTERSTITIAL = AdUnits("default-interstitial", AdTypes.INTERSTITIAL)
    }
}
