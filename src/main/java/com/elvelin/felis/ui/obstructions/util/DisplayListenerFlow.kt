/*
 * Turns display-change callbacks into a Flow of display ids. The listener is registered when
 * collection starts and unregistered when the collecting scope closes; add and remove events are
 * ignored.
 */
package com.elvelin.felis.ui.obstructions.util

import android.hardware.display.DisplayManager
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.Flow

fun DisplayManager.displayListenerAsFlow(): Flow<Int> = callbackFlow {
    val listener = object : DisplayManager.DisplayListener {
        override fun onDisplayAdded(displayId: Int) {}

        override fun onDisplayChanged(displayId: Int) {
            // The trySend result is ignored, so an id that cannot be buffered is dropped.
            trySend(displayId)
        }

        override fun onDisplayRemoved(displayId: Int) {}
    }
    registerDisplayListener(listener, null)
    awaitClose {
        unregisterDisplayListener(listener)
    }
}
