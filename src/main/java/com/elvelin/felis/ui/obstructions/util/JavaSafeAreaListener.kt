/*
 * Lets callers without coroutines receive each safe area emitted by DisplayObstructions through a
 * plain callback, collected in the activity's lifecycleScope.
 */
package com.elvelin.felis.ui.obstructions.util

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.lifecycleScope
import com.elvelin.felis.ui.obstructions.DisplayObstructions
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class JavaSafeAreaListener(
    private val obstructions: DisplayObstructions,
    private val activity: FragmentActivity,
    private val listener: (DisplayObstructions.SafeArea) -> Unit
) {
    private var activeCollector: Job? = null

    fun register() {
        // Calling register twice without unregister in between throws IllegalStateException.
        check(activeCollector == null)
        activeCollector = activity.lifecycleScope.launch {
            obstructions.safeArea.collect {
                listener(it)
            }
        }
    }

    fun unregister() {
        // This is a no-op when nothing is registered, and clearing the field allows register to be
        // called again.
        activeCollector?.cancel()
        activeCollector = null
    }
}
