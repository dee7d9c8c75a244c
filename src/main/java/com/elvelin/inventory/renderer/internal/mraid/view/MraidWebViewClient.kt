/*
 * Runs the WebView side of an MRAID creative. When the page finishes loading, it sends a fixed
 * sequence of MRAID commands into the page and then waits for a WebView visual state callback
 * before calling onPageLoadFinished. A navigation is intercepted only if creativeTap was set
 * first; the URL is then handed back to the page as an open-url command instead of being loaded.
 * Main-frame network and scheme errors become a RendererError for onShowError. The shared
 * isLoadCompleted flag makes whichever of load-finished or error comes first the only callback
 * that fires.
 */
package com.elvelin.inventory.renderer.internal.mraid.view

import android.net.Uri
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient

import androidx.core.net.toUri

import com.elvelin.inventory.renderer.api.RendererError
import com.elvelin.inventory.renderer.api.RendererErrorCode
import com.elvelin.inventory.renderer.internal.mraid.js.MraidDisplayMetrics
import com.elvelin.inventory.renderer.internal.mraid.js.MraidOutboundCommand
import com.elvelin.inventory.renderer.internal.mraid.js.executeJavaScript
import com.elvelin.inventory.renderer.internal.mraid.model.MraidPlacement
import com.elvelin.inventory.renderer.utils.logger.RLog
import com.elvelin.inventory.renderer.utils.logger.RendererLogger

import java.util.concurrent.atomic.AtomicBoolean

import kotlin.random.Random
import kotlin.time.DurationUnit
import kotlin.time.toDuration

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal class MraidWebViewClient(
    private val scope: CoroutineScope,
    private val displayMetrics: MraidDisplayMetrics,
    private val preloadInBackground: Boolean,
    private val expanded: Boolean,
    private val placement: MraidPlacement,
    private val onPageLoadFinished: () -> Unit,
    private val onShowError: (RendererError) -> Unit,
) : WebViewClient() {

    companion object {
        // Pause between consecutive MRAID commands sent to the page
        internal val DELAY_BETWEEN_COMMANDS = 50.toDuration(DurationUnit.MILLISECONDS)
    }

    /**
     * Armed by outside code before a tap-driven navigation and consumed by the next intercepted
     * URL, so one tap covers at most one navigation.
     */
    val creativeTap = AtomicBoolean(false)
    /**
     * Set exactly once, by whichever of the finish path or the error path gets there first; it
     * gates both callbacks.
     */
    private val isLoadCompleted = AtomicBoolean(false)

    override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest): Boolean =
        executeMraidCommand(view = view, url = request.url)

    @Suppress("DEPRECATION")
    @Deprecated("Deprecated in java, needed for older androids (5-7)")
    override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean =
        executeMraidCommand(view = view, url = url?.toUri())

    private fun executeMraidCommand(view: WebView?, url: Uri?): Boolean {
        log("opening url: $url")
        // getAndSet reads and clears the flag in one atomic step. Without a prior tap this returns
        // false, so the WebView loads the URL itself.
        val isClickIntercepted = creativeTap.getAndSet(false)
        if (isClickIntercepted) {
            scope.launch(Dispatchers.Main) {
                val command = runCatching {
                    // A null url turns into the text "null" here. Any exception from building the
                    // command is logged, and nothing is sent.
                    MraidOutboundCommand.SetOpenUrl(url = url.toString())
                }.getOrElse {
                    logW("Could not parse url", it)
                    return@launch
                }
                view?.executeJavaScript(command = command)
            }
        }
        // Returning true tells the WebView to cancel its own navigation, because the page receives
        // the URL as a command instead.
        return isClickIntercepted
    }

    @Suppress("DEPRECATION")
    override fun onPageFinished(view: WebView, url: String?) {
        log("onPageFinished")
        super.onPageFinished(view, url)

        // WebView calls must run on the main thread, which is why the coroutine is launched on
        // Dispatchers.Main.
        scope.launch(Dispatchers.Main) {
            listOf(
                MraidOutboundCommand.SetDebugLogging(active = RendererLogger.hasLoggers()),
                MraidOutboundCommand.SetPlacementType(placement = placement),
                MraidOutboundCommand.SetStateChanged(
                    state = when {
                        preloadInBackground -> "hidden"
                        expanded -> "expanded"
                        else -> "default"
                    },
                ),
                MraidOutboundCommand.SetVisibilityChange(visible = true),
                MraidOutboundCommand.SetFeaturesSupport(),
                MraidOutboundCommand.SetScreenMetrics(screenMetrics = displayMetrics),
                MraidOutboundCommand.SetReadyEvent,
                MraidOutboundCommand.SetExposureChange(
                    visible = true,
                    metrics = displayMetrics,
                ),
            ).forEach { command ->
                view.executeJavaScript(command, DELAY_BETWEEN_COMMANDS)
            }

            // The random id lets onComplete ignore callbacks that belong to other visual state
            // requests.
            val requestId: Long = Random.nextLong()
            try {
                view.postVisualStateCallback(
                    requestId,
                    object : WebView.VisualStateCallback() {
                        override fun onComplete(id: Long) {
                            if (id == requestId) {
                                // Keeps onPageLoadFinished to a single call. It is skipped if the
                                // page finishes again or if an error was already reported.
                                if (!isLoadCompleted.getAndSet(true)) {
                                    onPageLoadFinished()
                                }
                            }
                        }
                    },
                )
            } catch (e: IllegalStateException) {
                // The load is still reported as finished, through the same once-only guard, when
                // the visual state callback cannot be posted.
                log("Renderer webview was destroyed before visual state callback was completed", e)
                if (!isLoadCompleted.getAndSet(true)) {
                    onPageLoadFinished()
                }
            }
        }
    }

    @Suppress("DEPRECATION")
    override fun onReceivedError(
        view: WebView?,
        request: WebResourceRequest?,
        error: WebResourceError?,
    ) {
        log(
            "onReceivedError request=$request" +
                " errorCode=${error?.errorCode}" +
                " errorDesc=${error?.description}",
        )

        // Subresource failures are ignored. A null request still goes on to the error check.
        if (request?.isForMainFrame == false) return

        when (val errorCode = error?.errorCode) {
            // Only these network and scheme failures of the main frame end the load; any other
            // code, or a null error, is only logged.
            WebViewClient.ERROR_HOST_LOOKUP,
            WebViewClient.ERROR_CONNECT,
            WebViewClient.ERROR_TIMEOUT,
            WebViewClient.ERROR_UNSUPPORTED_SCHEME,
                -> {
                RendererError(
                    code = when {
                        // Errors during a background preload count as load failures; all other
                        // errors count as show failures.
                        preloadInBackground -> RendererErrorCode.LOAD_FAILED
                        else -> RendererErrorCode.SHOW_FAILED
                    },
                    message = "WebView error, errorCode=$errorCode" +
                        " message=${error.description}",
                ).apply {
                    // Once the load has completed, or an earlier error has already been reported,
                    // a later error is only logged.
                    if (!isLoadCompleted.getAndSet(true)) {
                        onShowError(this)
                    } else {
                        log("WebView error after content was loaded, propagating show error: $this")
                    }
                }
            }
        }
    }

    /**
     * Every message is tagged MRAID and prefixed with the class name, so these entries can be
     * filtered together.
     */
    private fun log(msg: String, throwable: Throwable? = null) {
        RLog.d(RLog.Tag.MRAID, "[MraidWebViewClient] $msg", throwable)
    }

    private fun logW(msg: String, throwable: Throwable? = null) {
        RLog.d(RLog.Tag.MRAID, "[MraidWebViewClient] $msg", throwable)
    }
}
