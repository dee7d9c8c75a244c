/*
 * Lists the reasons an ad load can fail, each carrying the fixed lowercase, hyphenated string
 * stored in reason, such as "no-fill".
 */
package com.elvelin.inventory.api.adapter.errors

enum class AdAdapterLoadErrors(val reason: String) {
    SDK_NOT_INITIALIZED("sdk-not-initialized"),
    SDK_INTERNAL_ERROR("sdk-internal-error"),
    SDK_INVALID_REQUEST("sdk-invalid-request"),
    SDK_NETWORK_ERROR("sdk-network-error"),
    SDK_TIMEOUT("sdk-timeout"),
    TIMEOUT("timeout"),
    NO_FILL("no-fill"),
    FILTERED("filtered"),
    OTHER("other"),
}
