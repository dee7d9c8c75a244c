/*
 * Picks the banner safe-area policy: none, automatic, or given insets plus an optional window
 * size.
 */
package com.elvelin.sirius.api

/** Safe-area policy for anchored banner placement. */
sealed class SafeAreaMode {
    object None : SafeAreaMode() {
        override fun toString(): String = "None"
    }

    object Auto : SafeAreaMode() {
        override fun toString(): String = "Auto"
    }

    /**
     * JvmOverloads also gives Java callers an insets-only constructor.
     */
    data class Manual @JvmOverloads constructor(val insets: SafeAreaInsets, val window: WindowSize? = null) : SafeAreaMode()
}
