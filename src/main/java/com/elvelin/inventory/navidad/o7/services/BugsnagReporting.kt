/*
 * Forwards metadata and non-fatal errors to FelisErrorReporting under the "O7" section.
 */
package com.elvelin.inventory.navidad.o7.services

import com.elvelin.felis.errorreporting.FelisErrorReporting
import com.elvelin.inventory.api.core.AdTypes

object BugsnagReporting {

    private const val BUGSNAG_SECTION = "O7"

    fun addMetadataByAdType(key: String, metadata: Any, type: AdTypes) {
        // Capitalises the first letter of the type id and appends it to the key, so "load" with id
        // "banner" gives "loadBanner".
        val adType = type.id.replaceFirstChar(Char::uppercaseChar)
        FelisErrorReporting.addMetadata(BUGSNAG_SECTION, "$key$adType", metadata)
    }

    fun reportNonFatalCrash(throwable: Throwable) {
        FelisErrorReporting.reportNonFatalError(throwable)
    }
}
