/*
 * Builds VAST properties for an autoplaying standalone ad and passes them to the loaded event; if
 * that fails with IllegalStateException, the failure is logged instead of thrown.
 */
package com.elvelin.inventory.renderer.internal.vast.om

import com.iab.omid.library.aurion11.adsession.AdEvents
import com.iab.omid.library.aurion11.adsession.media.Position
import com.iab.omid.library.aurion11.adsession.media.VastProperties

/**
 * Signal that the ad media file has loaded
 *
 * @param skipOffset Skip offset or null
 */
internal fun OMController.signalAdLoaded(
    skipOffset: Float?,
    adEvents: AdEvents,
) {
    try {
        val vastProperties =
            skipOffset?.let {
                VastProperties.createVastPropertiesForSkippableMedia(
                    skipOffset,
                    /* isAutoPlay= */ true,
                    Position.STANDALONE,
                )
            } ?: VastProperties.createVastPropertiesForNonSkippableMedia(
                /* isAutoPlay= */ true,
                Position.STANDALONE,
            )

        adEvents.loaded(vastProperties)
        logI("Signal loaded OM event.")
    } catch (e: IllegalStateException) {
        logE("Failed to call loaded().", e)
    }
}
