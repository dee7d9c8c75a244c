package com.elvelin.inventory.renderer.internal.vast.om

import com.iab.omid.library.aurion11.adsession.media.MediaEvents

/**
 * Signals a `volumeChange` media event to the OM SDK. Wrapped in try/catch for `IllegalStateException`.
 */
internal fun signalVolumeChangeMediaAdEvent(mediaEvents: MediaEvents, volume: Float, controller: OMController) {
    try {
        // The volume is forwarded unchanged; an IllegalStateException is logged rather than
        // rethrown, so playback continues.
        mediaEvents.volumeChange(volume)
        controller.logI("Signal volume change OM media event.")
    } catch (e: IllegalStateException) {
        controller.logE("Failed to call volumeChange().", e)
    }
}
