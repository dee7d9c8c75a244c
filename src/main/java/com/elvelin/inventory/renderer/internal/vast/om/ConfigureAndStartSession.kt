package com.elvelin.inventory.renderer.internal.vast.om

import android.view.View
import com.elvelin.inventory.renderer.internal.vast.parser.picker.VastMediaConfig
import com.iab.omid.library.aurion11.adsession.FriendlyObstructionPurpose

/**
 * Configure and start the Open Measurement session
 *
 * @param vastMediaConfig The VAST media file configuration from the parser
 * @param adView View about which the impression is to be measured
 * @param friendlyObstructions a [Map] of obstruction views to its relevant [FriendlyObstructionPurpose]
 */
internal suspend fun OMController.configureAndStartSession(
    vastMediaConfig: VastMediaConfig,
    adView: View,
    friendlyObstructions: Map<View, FriendlyObstructionPurpose>,
) {
    val eventList: List<OMVerificationParameters> =
        parseAdVerificationsExtension(
            vastMediaConfig.inlineExtensionsList,
            vastMediaConfig.version,
        )

    // A null session means OM could not be set up, so no events are created and the session stays
    // null.
    val adSession = initVideoAdSession(adView, friendlyObstructions, eventList)

    if (adSession == null) {
        // Clears any previous session so later signals see no session rather than a stale one.
        oMAdSession = null
        return
    }

    // Initialize ad and media events and signal that the media file has loaded
    omAdEvents = initAdEvents(adSession)
    omMediaEvents = initMediaAdEvents(adSession)

    // The session is started before the load event is sent, and it is stored only after both
    // steps.
    startAdSession(adSession)
    // The load event carries no skip offset here, so it reports non-skippable media if
    // signalAdLoad matches signalAdLoaded.
    omAdEvents?.let { signalAdLoadEvent(it, null) }
    oMAdSession = adSession
}
