/*
 * Lists the reasons an ad load can fail, as passed to each listener's load-failed callback.
 */
package com.elvelin.sirius.api

/** Load failure enumeration. */
enum class LoadError {
    WRONG_APP_KEY,
    MISSING_CONFIG,
    MISSING_SELECTORS,
    MISSING_ADAPTERS,
    INVALID_AD_UNIT,
    NO_NETWORK,
    NETWORK,
    TIMEOUT,
    INTERRUPTED,
    NO_FILL,
    CONFIG_PARSE_FAILED,
    INVALID_CONFIG,
    OTHER,
    INVALID_HOST_URL,
}
