@file:JvmName("WebViewExtKt")

package com.elvelin.inventory.renderer.internal.mraid.js

import android.webkit.WebView
import com.elvelin.inventory.renderer.utils.logger.RLog
import kotlin.time.Duration
import kotlin.time.Duration.Companion.milliseconds
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull

/**
 * Safely evaluates a given [JavaScript command][command] on the main thread with a timeout and optional [withDelay].
 *
 * A timeout of 5 seconds is applied to the evaluation; if it elapses, a warning is logged.
 *
 * @param command The [MraidOutboundCommand] containing the JavaScript to execute.
 * @param withDelay Optional delay before executing the command.
 *                  Defaults to 100ms. Pass `null` to skip the delay.
 */
suspend fun WebView.executeJavaScript(
    command: MraidOutboundCommand,
    withDelay: Duration? = 100.milliseconds,
) {
    // The delay runs on Default so the caller's dispatcher is not blocked; the default 100 ms
    // spaces out back-to-back commands.
    if (withDelay != null) {
        withContext(Dispatchers.Default) { delay(withDelay) }
    }
    RLog.d(RLog.Tag.MRAID, "[MraidOutboundCommand] command=$command")

    // The timeout covers only the switch to Main and the evaluate call, not the preceding delay;
    // evaluateJavascript returns without awaiting the script's result.
    withTimeoutOrNull(5.seconds) {
        withContext(Dispatchers.Main) {
            // Failures are logged and swallowed, so callers never see an exception from script
            // evaluation, for example on a destroyed WebView.
            runCatching { this@executeJavaScript.evaluateJavascript(command.jsCommand, null) }
                .onFailure { RLog.e(RLog.Tag.MRAID, "[MraidOutboundCommand] JS execution failed", it) }
        }
    } ?: RLog.w(
        RLog.Tag.MRAID,
        "[MraidOutboundCommand] JS execution timed out after 5s: $command",
    )
}
