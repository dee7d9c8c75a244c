/*
 * Reports that paused media resumed playing; an IllegalStateException from resume() is logged and
 * not passed to the caller.
 */
package com.elvelin.inventory.renderer.internal.vast.om

import com.iab.omid.library.aurion11.adsession.media.MediaEvents

internal fun OMController.signalMediaResume(
    mediaEvents: MediaEvents,
) {
    try {
        mediaEvents.resume()
        logI("Signal resume OM media event.")
    } catch (e: IllegalStateException) {
        logE("Failed to call resume().", e)
    }
}
