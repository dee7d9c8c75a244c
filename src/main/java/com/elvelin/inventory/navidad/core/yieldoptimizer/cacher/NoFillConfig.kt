package com.elvelin.inventory.navidad.core.yieldoptimizer.cacher

import java.math.BigDecimal

/**
 * Backoff configuration for no-fills.
 *
 * Epsilon-source no-fills count separately from generic no-fills, so the two can be given
 * different limits via [sleepAfterNoFillsEpsilon] and [sleepAfterNoFillsGeneric].
 *
 * @property sleepAfterNoFillsEpsilon Consecutive no-fills from the epsilon-greedy source that put
 * a source to sleep. Must be >= 1.
 * @property epsilon Epsilon-greedy exploration rate. Must be >= 0.
 * @property sleepAfterNoFillsGeneric Consecutive no-fills from a non-epsilon source that put a
 * source to sleep. Must be >= 1.
 */
data class NoFillConfig(
    val sleepAfterNoFillsEpsilon: Int = DEFAULT_SLEEP_AFTER_NO_FILLS_EPSILON,
    val epsilon: BigDecimal = DEFAULT_EPSILON,
    val sleepAfterNoFillsGeneric: Int = DEFAULT_SLEEP_AFTER_NO_FILLS_GENERIC,
) {
    companion object {
        const val DEFAULT_SLEEP_AFTER_NO_FILLS_EPSILON = 3
        const val DEFAULT_SLEEP_AFTER_NO_FILLS_GENERIC = 10
        val DEFAULT_EPSILON: BigDecimal = BigDecimal("0.01")
    }

    init {
        // Checked at construction, so a limit below 1 throws IllegalArgumentException before any
        // instance exists.
        require(sleepAfterNoFillsEpsilon >= 1) { "sleepAfterNoFillsEpsilon must be >= 1" }
        require(sleepAfterNoFillsGeneric >= 1) { "sleepAfterNoFillsGeneric must be >= 1" }
        // Compared by signum rather than equals, so zero written with any scale (0, 0.00) passes.
        require(epsilon.signum() >= 0) { "epsilon must be >= 0" }
    }
}
