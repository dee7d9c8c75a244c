/*
 * Suspends the caller until a lifecycle reaches at least the given state, using an empty
 * withStateAtLeast block.
 */
package com.elvelin.felis.core.util

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.withStateAtLeast

suspend fun LifecycleOwner.waitForState(state: Lifecycle.State) {
    lifecycle.withStateAtLeast(state) {}
}

suspend fun Lifecycle.waitForState(state: Lifecycle.State) {
    withStateAtLeast(state) {}
}
