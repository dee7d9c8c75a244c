package com.elvelin.inventory.renderer.internal.vast.om

import com.iab.omid.library.aurion11.adsession.media.MediaEvents

/**
 * Signals a `skipped` media event to the OM SDK. Wrapped in try/catch for `IllegalStateException`.
 */
internal fun signalSkippedMediaAdEvent(mediaEvents: MediaEvents, controller: OMController) {
    @Suppress("TooGenericExceptionCaught")
    try {
        // Only IllegalStateException is caught, so a rejected call is logged and dropped while any
        // other exception still reaches the caller.
        mediaEvents.skipped()
        controller.logI("Signal skipped OM media event.")
    } catch (e: IllegalStateException) {
        controller.logE("Failed to call skipped().", e)
    }
}
