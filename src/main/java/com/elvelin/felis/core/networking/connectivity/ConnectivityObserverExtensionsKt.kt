/*
 * Suspends the caller until a listener reports the network available, and returns at once if the
 * observer already says it is.
 */
@file:JvmName("ConnectivityObserverExtensionsKt")

package com.elvelin.felis.core.networking.connectivity

import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume

/**
 * Wait until the network is available.
 */
suspend fun ConnectivityObserver.waitForNetwork() {
    if (!isNetworkAvailable) {
        suspendCancellableCoroutine { cont ->
            val listener = object : ConnectivityObserver.OnNetworkAvailableListener {
                override fun onNetworkAvailable() {
                    removeListener(this)
                    cont.resume(Unit)
                }
            }
            // Cancellation unregisters the listener, and the listener removes itself before
            // resuming, so none is left registered.
            cont.invokeOnCancellation { removeListener(listener) }
            addListener(listener)
        }
    }
}
