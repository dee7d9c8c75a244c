/*
 * Starts the OM ad session, logging only after start() returns without throwing.
 */
package com.elvelin.inventory.renderer.internal.vast.om

import com.iab.omid.library.aurion11.adsession.AdSession

internal fun startOmAdSession(adSession: AdSession, controller: OMController) {
    adSession.start()
    controller.logI("Started OM ad session.")
}
