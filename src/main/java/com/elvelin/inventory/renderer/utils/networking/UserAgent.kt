/*
 * Picks a user agent for outgoing requests. It uses the WebView default if that is a legal header
 * value, otherwise the http.agent system property, otherwise an empty string.
 */
package com.elvelin.inventory.renderer.utils.networking

import android.content.Context
import android.webkit.WebSettings

object UserAgent {
    @JvmStatic
    fun getUserAgent(context: Context): String {
        val webViewAgent = WebSettings.getDefaultUserAgent(context)
                .takeIf { it != null && it.isHeaderValueValid() }
        val httpAgent = System.getProperty("http.agent")
                .takeIf { it != null && it.isHeaderValueValid() }
        return webViewAgent
                ?: httpAgent
                ?: ""
    }

    private fun String.isHeaderValueValid(): Boolean {
        for (i in indices) {
            val c = this[i]
            // Allows only tab and printable ASCII, so a value containing U+00E9 is rejected.
            if ((c <= '\u001f' && c != '\t') || c >= '\u007f') return false
        }
        return true
    }
}
