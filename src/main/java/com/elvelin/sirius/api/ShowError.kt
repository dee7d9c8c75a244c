package com.elvelin.sirius.api

/** Show failure enumeration. */
enum class ShowError {
    /**
     * A show fails with exactly one of these causes.
     */
    AD_NOT_READY,
    AD_EXPIRED,
    OTHER,
}
