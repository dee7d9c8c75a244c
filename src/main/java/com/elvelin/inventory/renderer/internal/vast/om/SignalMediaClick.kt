/*
 * Reports a user click on the media to Open Measurement; an IllegalStateException from the call is
 * logged and swallowed, so the caller is not interrupted.
 */
package com.elvelin.inventory.renderer.internal.vast.om

import com.iab.omid.library.aurion11.adsession.media.InteractionType
import com.iab.omid.library.aurion11.adsession.media.MediaEvents

internal fun OMController.signalMediaClick(
    mediaEvents: MediaEvents,
) {
    try {
        mediaEvents.adUserInteraction(InteractionType.CLICK)
        logI("Signal ad user interaction OM media event.")
    } catch (e: IllegalStateException) {
        logE("Failed to call adUserInteraction().", e)
    }
}
