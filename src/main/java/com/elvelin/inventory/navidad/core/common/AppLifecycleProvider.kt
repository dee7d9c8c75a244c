/*
 * Exposes app lifecycle as a current-state flow, an event flow and a started check.
 */
package com.elvelin.inventory.navidad.core.common

import androidx.lifecycle.Lifecycle
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.StateFlow

interface AppLifecycleProvider {
    val state: StateFlow<Lifecycle.State>
    val events: Flow<Lifecycle.Event>

    fun isStarted(): Boolean
}
