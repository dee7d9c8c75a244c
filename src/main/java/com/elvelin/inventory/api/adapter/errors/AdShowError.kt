/*
 * Pairs a show-error category with an optional message for a failed ad display.
 */
package com.elvelin.inventory.api.adapter.errors

data class AdShowError(
    val adAdapterShowErrors: AdAdapterShowErrors,
    val errorMessage: String?
)
