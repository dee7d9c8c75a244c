/*
 * Reports that the media reached its first quartile; an IllegalStateException from the call is
 * logged and not rethrown.
 */
package com.elvelin.inventory.renderer.internal.vast.om

import com.iab.omid.library.aurion11.adsession.media.MediaEvents

internal fun OMController.signalMediaFirstQuartile(
    mediaEvents: MediaEvents,
) {
    try {
        mediaEvents.firstQuartile()
        logI("Signal first quartile OM media event.")
    } catch (e: IllegalStateException) {
        logE("Failed to call firstQuartile().", e)
    }
}
