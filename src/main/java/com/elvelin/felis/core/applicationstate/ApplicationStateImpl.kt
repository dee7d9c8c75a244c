/*
 * Supplies the process-wide lifecycle from ProcessLifecycleOwner, fetched again on every read of
 * the property.
 */
package com.elvelin.felis.core.applicationstate

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ProcessLifecycleOwner
import javax.inject.Inject

class ApplicationStateImpl @Inject constructor() : ApplicationState {

    override val lifecycle: Lifecycle
        get() = ProcessLifecycleOwner.get().lifecycle
}
