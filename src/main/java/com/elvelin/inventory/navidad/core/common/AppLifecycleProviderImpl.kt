/*
 * Backs the lifecycle provider with the process-wide lifecycle, so state follows the whole app
 * rather than one activity.
 */
package com.elvelin.inventory.navidad.core.common

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.lifecycle.eventFlow
import javax.inject.Inject
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.StateFlow

internal class AppLifecycleProviderImpl @Inject constructor() : AppLifecycleProvider {
    override val state: StateFlow<Lifecycle.State> = ProcessLifecycleOwner.get().lifecycle.currentStateFlow
    override val events: Flow<Lifecycle.Event> = ProcessLifecycleOwner.get().lifecycle.eventFlow

    /**
     * Reads the live state on each call, so STARTED or RESUMED both count as started.
     */
    override fun isStarted(): Boolean {
        return ProcessLifecycleOwner.get().lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)
    }
}
