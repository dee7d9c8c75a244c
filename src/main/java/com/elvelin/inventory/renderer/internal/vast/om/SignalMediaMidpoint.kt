/*
 * Reports that the media reached its midpoint to Open Measurement; an IllegalStateException is
 * caught and logged instead of propagating.
 */
package com.elvelin.inventory.renderer.internal.vast.om

import com.iab.omid.library.aurion11.adsession.media.MediaEvents

internal fun OMController.signalMediaMidpoint(
    mediaEvents: MediaEvents,
) {
    try {
        mediaEvents.midpoint()
        logI("Signal midpoint OM media event.")
    } catch (e: IllegalStateException) {
        logE("Failed to call midpoint().", e)
    }
}
