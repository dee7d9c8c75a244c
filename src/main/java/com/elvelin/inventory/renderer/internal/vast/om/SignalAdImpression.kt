/*
 * Reports an impression on the given Open Measurement ad events and logs the outcome; an
 * IllegalStateException is logged, never rethrown.
 */
package com.elvelin.inventory.renderer.internal.vast.om

import com.iab.omid.library.aurion11.adsession.AdEvents

/**
 * Signal that an impression has occurred
 */
internal fun OMController.signalAdImpression(
    adEvents: AdEvents,
) {
    try {
        adEvents.impressionOccurred()
        logI("Signal impression OM event.")
    } catch (e: IllegalStateException) {
        logE("Failed to call impressionOccurred().", e)
    }
}
