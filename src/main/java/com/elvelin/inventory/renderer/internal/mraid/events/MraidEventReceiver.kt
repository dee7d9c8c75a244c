/*
 * Forwards MRAID events to one listener through the given scope on Dispatchers.Main.immediate, so
 * the listener runs on the main thread, at once if send is already called there.
 */
package com.elvelin.inventory.renderer.internal.mraid.events

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal class MraidEventReceiver(
    private val scope: CoroutineScope,
    private val listener: Listener
) {
    fun send(event: MraidEvent) {
        scope.launch(Dispatchers.Main.immediate) {
            listener.onEvent(event)
        }
    }

    fun interface Listener {
        fun onEvent(event: MraidEvent)
    }
}
