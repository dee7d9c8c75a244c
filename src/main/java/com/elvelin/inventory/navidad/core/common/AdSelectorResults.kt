/*
 * Defines the possible selector outcomes, each paired with a lowercase, hyphenated reason string.
 */
package com.elvelin.inventory.navidad.core.common

enum class AdSelectorResults(val reason: String) {
    FINISHED_FILL("finished-fill"),
    FINISHED_NO_FILL("finished-no-fill"),
    FINISHED_TIMEOUT("finished-timeout"),
    FINISHED_FAIL("finished-fail"),
    FINISHED_INTERRUPTED("finished-interrupted"),
    NO_ADAPTERS("no-adapters"),
    INVALID_CONFIG("invalid-config")
}
