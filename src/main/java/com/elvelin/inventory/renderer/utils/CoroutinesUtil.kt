/*
 * Suspends until the given duration has passed only during ticks where condition holds, polling
 * every 100 ms. It stops early if the coroutine becomes inactive.
 */
package com.elvelin.inventory.renderer.utils

import kotlin.coroutines.coroutineContext
import kotlin.time.Duration
import kotlin.time.Duration.Companion.milliseconds
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive

suspend inline fun conditionalDelay(
    crossinline condition: () -> Boolean,
    duration: Duration
) {
    // Delay only when required condition is true
    var remainingDelay = duration

    while (remainingDelay > 0.milliseconds && coroutineContext.isActive) {
        delay(100.milliseconds)

        if (condition()) {
            // Time is counted in whole 100 ms steps, so 250 ms needs three ticks where the
            // condition is true.
            remainingDelay -= 100.milliseconds
        }
    }
}
