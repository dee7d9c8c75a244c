/*
 * Lists the three outcomes of a failed ad load: an error with optional details, no fill, or a
 * timeout.
 */
package com.elvelin.inventory.navidad.core.yieldoptimizer.cacher

import com.elvelin.inventory.api.adapter.errors.AdAdapterLoadErrors

sealed interface AdLoaderError {
    /**
     * Every field defaults to null, so callers may supply any subset of details.
     */
    data class Error(
        val adAdapterLoadError: AdAdapterLoadErrors? = null,
        val message: String? = null,
        val errorCode: String? = null,
        val errorDomain: String? = null,
        val cause: Throwable? = null
    ) : AdLoaderError

    data object NoFill : AdLoaderError

    data object Timeout : AdLoaderError
}
