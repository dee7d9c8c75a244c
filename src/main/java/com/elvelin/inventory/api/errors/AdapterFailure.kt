package com.elvelin.inventory.api.errors

/**
 * Describes a failure in a mediated adapter.
 *
 * @suppress
 */
data class AdapterFailure(
    val adapterId: String,
    val operation: AdapterOperation,
    val providerErrorCode: String? = null,
    val providerErrorMessage: String? = null,
    val throwable: Throwable? = null,
    val extras: Map<String, String> = emptyMap()
)
