package com.elvelin.inventory.api.errors

/**
 * Defines the adapter operation that an [AdapterFailure] relates to.
 *
 * @suppress
 */
enum class AdapterOperation {
    /**
     * An AdapterFailure records one of these to say whether loading, showing or another step
     * failed.
     */
    LOAD,
    SHOW,
    OTHER
}
