/*
 * Groups open-measurement options, each with a default: measurement required, a partner name taken
 * from the Omid library's version string, and a fixed renderer version name.
 */
package com.elvelin.inventory.renderer.internal.common.settings

import com.iab.omid.library.aurion11.Omid

internal data class OMSettings(val omRequired: Boolean = true,
                               val omPartnerName: String = Companion.omidPartnerName,
                               val sdkVersionName: String = rendererSdkVersionName) {
    private companion object {

        /**
         * Lazy, so Omid.getVersion() is called and split only once, on the first read of
         * omidPartnerName.
         */
        private val omidVersionParts: List<String> by lazy {
            Omid.getVersion().split("-")
        }
        /**
         * Takes the last hyphen-separated part of the version; a version with no hyphen yields the
         * whole string.
         */
        private val omidPartnerName: String
            get() = omidVersionParts.last()

        private val rendererSdkVersionName: String
            get() = "0.9.7"
    }
}
