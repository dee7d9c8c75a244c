/*
 * Describes a failed ad load by its load-error category plus an optional message, code and domain.
 */
package com.elvelin.inventory.api.adapter.errors

data class AdRequestError(
    val adAdapterLoadError: AdAdapterLoadErrors,
    val errorMessage: String?,
    val errorCode: String? = null,
    val errorDomain: String? = null
) {
    /**
     * Two-argument calls, including from Java, resolve here and leave errorCode and errorDomain
     * null.
     */
    constructor(adAdapterLoadError: AdAdapterLoadErrors, errorMessage: String?) :
        this(adAdapterLoadError, errorMessage, null, null)
}
