package com.elvelin.inventory.renderer.internal.mraid.js

import android.webkit.JavascriptInterface

/**
 * Bridge interface exposed to JavaScript via WebView to receive inbound commands from the creative.
 *
 * This handles incoming calls from the ad creative (e.g. mraid.open) and routes them through the
 * [incomingCall] callback.
 */
class MraidInboundInterface(
    val incomingCall: (MraidInboundCommand) -> Unit,
) {

    @JavascriptInterface
    fun inboundCommand(string: String) {
        // Invoked on the WebView's JavaScript bridge thread, not the main thread, so the callback
        // must switch threads before touching views.
        MraidInboundCommand.resolveFrom(string).also { incomingCall(it) }
    }
}
