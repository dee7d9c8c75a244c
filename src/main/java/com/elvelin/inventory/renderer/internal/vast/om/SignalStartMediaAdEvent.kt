package com.elvelin.inventory.renderer.internal.vast.om

import com.iab.omid.library.aurion11.adsession.media.MediaEvents

/**
 * Signals the start of a media ad event to the OM SDK.
 * Wrapped in try/catch for IllegalStateException.
 */
@Suppress("TooGenericExceptionCaught")
internal fun signalStartMediaAdEvent(mediaEvents: MediaEvents, duration: Float, volume: Float, controller: OMController) {
    try {
        // Duration and volume pass through unchanged; an IllegalStateException from start() is
        // logged and swallowed, so callers get no failure signal.
        mediaEvents.start(duration, volume)
        controller.logI("Signal start OM media event.")
    } catch (e: IllegalStateException) {
        controller.logE("Failed to call start().", e)
    }
}
