package com.elvelin.inventory.renderer.internal.vast.om

import com.iab.omid.library.aurion11.adsession.media.MediaEvents

/** Signals a `thirdQuartile` media event to the OM SDK. Wrapped in try/catch for `IllegalStateException`. */
internal fun signalThirdQuartileMediaAdEvent(mediaEvents: MediaEvents, controller: OMController) {
    try {
        // Only IllegalStateException is swallowed; the success log is written only when
        // thirdQuartile() returns normally.
        mediaEvents.thirdQuartile()
        controller.logI("Signal third quartile OM media event.")
    } catch (e: IllegalStateException) {
        controller.logE("Failed to call thirdQuartile().", e)
    }
}
