/*
 * Reports media playback completion to Open Measurement and logs success; any
 * IllegalStateException the call raises is logged rather than rethrown.
 */
package com.elvelin.inventory.renderer.internal.vast.om

import com.iab.omid.library.aurion11.adsession.media.MediaEvents

internal fun OMController.signalMediaComplete(
    mediaEvents: MediaEvents,
) {
    try {
        mediaEvents.complete()
        logI("Signal complete OM media event.")
    } catch (e: IllegalStateException) {
        logE("Failed to call complete().", e)
    }
}
