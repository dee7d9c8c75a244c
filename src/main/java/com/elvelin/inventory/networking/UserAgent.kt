package com.elvelin.inventory.networking

import android.content.Context
import android.webkit.WebSettings
import kotlin.jvm.JvmStatic

internal object UserAgent {

    @JvmStatic
    fun getUserAgent(context: Context): String {
        // Uses WebSettings' default user agent if it is a valid header value,
        // otherwise http.agent if valid, otherwise an empty string.
        return WebSettings.getDefaultUserAgent(context)?.let { userAgent ->
            userAgent.takeIf { isHeaderValueValid(it) }
        } ?: System.getProperty("http.agent")?.let { userAgent ->
            userAgent.takeIf { isHeaderValueValid(it) }
        } ?: ""
    }

    private fun isHeaderValueValid(value: String): Boolean {
        val length = value.length
        var offset = 0

        while (offset < length) {
            val codePoint: Char = value[offset]

            // Only tab and printable ASCII characters are allowed.
            if ((codePoint <= '\u001f' && codePoint != '\t') || codePoint >= '\u007f') {
                return false
            }
            offset += 1
        }
        return true
    }
}
