/*
 * Reports a media pause to Open Measurement; an IllegalStateException from pause() is logged and
 * not passed on.
 */
package com.elvelin.inventory.renderer.internal.vast.om

import com.iab.omid.library.aurion11.adsession.media.MediaEvents

internal fun OMController.signalMediaPause(
    mediaEvents: MediaEvents,
) {
    try {
        mediaEvents.pause()
        logI("Signal pause OM media event.")
    } catch (e: IllegalStateException) {
        logE("Failed to call pause().", e)
    }
}
