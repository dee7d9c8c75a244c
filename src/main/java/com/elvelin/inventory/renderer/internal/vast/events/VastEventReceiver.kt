/*
 * Passes each VAST event to the listener on the main dispatcher inside the given scope, so callers
 * may send from any thread.
 */
package com.elvelin.inventory.renderer.internal.vast.events

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal class VastEventReceiver(
    private val scope: CoroutineScope,
    private val listener: Listener,
) {

    fun send(event: VastEvent) {
        // The immediate dispatcher runs the listener right away when already on the main thread;
        // otherwise it posts the call there.
        scope.launch(Dispatchers.Main.immediate) {
            listener.onEvent(event)
        }
    }

    fun interface Listener {
        fun onEvent(event: VastEvent)
    }
}
