/*
 * Owns one WebView that plays an MRAID creative and translates between its JavaScript and the
 * renderer. render loads the prepared HTML once, and the web view client then reports page load or
 * failure, which become loaded or shown events depending on background preloading. Commands from
 * the page arrive through the JavaScript interface and are handled on the main thread by the URL
 * handler, the close callbacks or receiver events. Outbound state, visibility and size updates go
 * to the page through send. cleanup destroys the web view, so it must be the last call.
 */
package com.elvelin.inventory.renderer.internal.mraid.view

import android.annotation.SuppressLint
import android.app.Activity
import android.graphics.Color
import android.view.MotionEvent
import android.view.ViewGroup
import android.webkit.WebView
import com.elvelin.inventory.renderer.api.RendererError
import com.elvelin.inventory.renderer.internal.common.RendererSettings
import com.elvelin.inventory.renderer.internal.mraid.events.MraidEvent
import com.elvelin.inventory.renderer.internal.mraid.events.MraidEventReceiver
import com.elvelin.inventory.renderer.internal.mraid.html.HtmlProcessor
import com.elvelin.inventory.renderer.internal.mraid.js.MraidDisplayMetrics
import com.elvelin.inventory.renderer.internal.mraid.js.MraidInboundCommand
import com.elvelin.inventory.renderer.internal.mraid.js.MraidInboundInterface
import com.elvelin.inventory.renderer.internal.mraid.js.MraidOutboundCommand
import com.elvelin.inventory.renderer.internal.mraid.js.executeJavaScript
import com.elvelin.inventory.renderer.internal.mraid.model.MraidPlacement
import com.elvelin.inventory.renderer.utils.intent.UriActionHandler
import com.elvelin.inventory.renderer.utils.logger.RLog
import com.elvelin.inventory.renderer.utils.ui.removeFromParent
import java.lang.ref.WeakReference
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * One MRAID web view: loads the prepared creative HTML (with the SDK's `mraid.js` from the assets),
 * bridges MRAID commands both ways and reports load, show, click, close, expand and reward to the
 * [receiver].
 *
 * [isOnTop] marks the copy shown in a full-screen activity for an expanded banner; it is placed as
 * an interstitial and starts in the "expanded" state.
 */
internal class MraidSingleViewManager(
    activity: Activity,
    val content: String,
    private val isOnTop: Boolean,
    private val scope: CoroutineScope,
    private val receiver: MraidEventReceiver,
    private val settings: RendererSettings,
) {
    /**
     * Holding the activity weakly keeps this manager from pinning a finished activity. Once the
     * activity is collected, an Open command skips the URL handler but still reports Clicked.
     */
    private val activityReference = WeakReference(activity)
    val activity: Activity?
        get() = activityReference.get()

    /** Called when the ad closes itself and nobody handles the close request. */
    var onClose: (() -> Unit)? = null

    /** Called when the creative asks to close; the consumer decides (skip dialog or finish). */
    var onCloseRequest: (() -> Unit)? = null

    /** Called when the content fails to load or show. */
    var onRenderError: (() -> Unit)? = null

    /** Called when the creative grants the reward. */
    var onRewardReceived: (() -> Unit)? = null

    /**
     * A full-screen renderer or the expanded copy counts as an interstitial, and anything else is
     * an inline banner. The placement feeds both the display metrics and the web view client.
     */
    private val placement =
        if (settings.isFullscreen || isOnTop) MraidPlacement.INTERSTITIAL else MraidPlacement.STANDARD_BANNER

    /**
     * This instance is built once from the activity, and onOrientationChange resends this same
     * object.
     */
    private val displayMetrics = MraidDisplayMetrics(activity, placement)

    /**
     * The client reports back only through onPageLoadFinished and onError. expanded follows
     * isOnTop, matching the state that onShow sends.
     */
    private val webViewClient = MraidWebViewClient(
        scope = scope,
        displayMetrics = displayMetrics,
        preloadInBackground = settings.preloadInBackground,
        expanded = isOnTop,
        placement = placement,
        onPageLoadFinished = ::onPageLoadFinished,
        onShowError = ::onError,
    )

    /**
     * Guards render so the HTML is loaded at most once.
     */
    private var isRendered = false

    @SuppressLint("SetJavaScriptEnabled", "ClickableViewAccessibility")
    val webView: WebView = WebView(activity).apply {
        // JavaScript must be on for mraid.js and the bridge. DOM storage and media playback
        // without a user gesture are enabled for creatives that use them.
        settings.javaScriptEnabled = true
        settings.domStorageEnabled = true
        settings.mediaPlaybackRequiresUserGesture = false
        // An empty configured user agent keeps the WebView's default one.
        this@MraidSingleViewManager.settings.userAgent.takeIf { it.isNotEmpty() }?.let { settings.userAgentString = it }
        // The transparent background lets the host layout show around the creative.
        setBackgroundColor(Color.TRANSPARENT)
        layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        webViewClient = this@MraidSingleViewManager.webViewClient
        // The interface is added during construction, before render loads the page, so the bridge
        // object exists when the page's scripts run.
        addJavascriptInterface(MraidInboundInterface(::onInboundCommand), JS_INTERFACE_NAME)
        // A navigation that follows a touch is the creative's click: the client turns it into an
        // MRAID open instead of loading it in the ad.
        setOnTouchListener { _, event ->
            if (event.action == MotionEvent.ACTION_UP) {
                this@MraidSingleViewManager.webViewClient.creativeTap.set(true)
            }
            // Returning false leaves the touch to the WebView, so scrolling and the creative's own
            // handling still happen.
            false
        }
    }

    /**
     * Loads the creative; later calls do nothing, so the activity and the renderer may both call it.
     */
    fun render() {
        // The flag is not synchronized. WebView methods must be called on the thread that created
        // the view, so render belongs on that thread too.
        if (isRendered) return
        isRendered = true
        log("render")
        // prepareMraidHtml receives the raw creative and the OM-required setting. The asset base
        // URL is what lets the page's relative script sources resolve.
        webView.loadDataWithBaseURL(
            ASSET_BASE_URL,
            HtmlProcessor.prepareMraidHtml(content, settings.omSettings.omRequired),
            "text/html",
            "UTF-8",
            null,
        )
    }

    /**
     * Makes a preloaded (hidden) ad visible.
     */
    fun onShow() {
        // The state is posted before visibility, so the creative already knows its state when it
        // becomes visible.
        send(MraidOutboundCommand.SetStateChanged(if (isOnTop) "expanded" else "default"))
        send(MraidOutboundCommand.SetVisibilityChange(visible = true))
    }

    fun onPause() {
        // The page's processing is paused, and then the creative is told it is hidden; onResume
        // reverses both steps.
        webView.onPause()
        send(MraidOutboundCommand.SetVisibilityChange(visible = false))
    }

    fun onResume() {
        webView.onResume()
        send(MraidOutboundCommand.SetVisibilityChange(visible = true))
    }

    fun onOrientationChange() {
        // Both updates are built from the same display metrics object, so screen and size values
        // stay consistent.
        send(MraidOutboundCommand.SetScreenMetrics(screenMetrics = displayMetrics))
        send(MraidOutboundCommand.SetSizeChanged(screenMetrics = displayMetrics))
    }

    /**
     * Tears the web view down; safe to call more than once.
     */
    fun cleanup() {
        log("cleanup")
        // The view is detached, loading is stopped and the bridge is removed before destroy,
        // because a destroyed WebView must not be used again.
        webView.removeFromParent()
        webView.stopLoading()
        webView.removeJavascriptInterface(JS_INTERFACE_NAME)
        webView.destroy()
    }

    private fun onPageLoadFinished() {
        log("onPageLoadFinished")
        // With background preloading, a finished page only means loaded, and visibility comes
        // later through onShow. Otherwise the page is already on screen, so finishing counts as
        // shown.
        receiver.send(if (settings.preloadInBackground) MraidEvent.Loaded else MraidEvent.Shown)
    }

    private fun onError(error: RendererError) {
        log("onError error=$error")
        // The local error callback runs before the receiver hears about the failure.
        onRenderError?.invoke()
        receiver.send(
            if (settings.preloadInBackground) MraidEvent.LoadFailed(error) else MraidEvent.ShowFailed(error)
        )
    }

    /**
     * Commands arrive on the JavaScript bridge thread and are handled on the main thread.
     */
    private fun onInboundCommand(command: MraidInboundCommand) {
        scope.launch(Dispatchers.Main) {
            when (command) {
                is MraidInboundCommand.Open -> {
                    // Opening the URL needs a live activity. Clicked is sent even when the
                    // activity is gone.
                    activity?.let { UriActionHandler.handleUrl(it, command.url, settings.useInlineInstall) }
                    receiver.send(MraidEvent.Clicked)
                }

                is MraidInboundCommand.Close -> {
                    // Copying the property to a local means the null check and the call see the
                    // same callback, even if the property is changed in between.
                    val closeRequest = onCloseRequest
                    if (closeRequest != null) {
                        closeRequest()
                    } else {
                        // With no close-request handler, the manager closes itself: onClose runs
                        // first and the receiver gets Closed afterwards.
                        onClose?.invoke()
                        receiver.send(MraidEvent.Closed)
                    }
                }

                is MraidInboundCommand.Expand -> receiver.send(MraidEvent.Expand)

                is MraidInboundCommand.RewardGranted -> {
                    // The local reward callback runs before the receiver event.
                    onRewardReceived?.invoke()
                    receiver.send(MraidEvent.OnRewardReceived)
                }

                is MraidInboundCommand.CustomClose -> receiver.send(MraidEvent.UseCustomClose)

                else -> webView.executeJavaScript(
                    MraidOutboundCommand.SetErrorEvent(command, "Command not supported"),
                )
            }
        }
    }

    private fun send(command: MraidOutboundCommand) {
        // send may be called from any thread, because the actual JavaScript call is always posted
        // to the main dispatcher.
        scope.launch(Dispatchers.Main) { webView.executeJavaScript(command) }
    }

    private fun log(msg: String) {
        RLog.d(RLog.Tag.MRAID, "[MraidSingleViewManager] $msg")
    }

    companion object {
        /** Name under which `mraid.js` finds the bridge (`window.mraidBridge.inboundCommand`). */
        const val JS_INTERFACE_NAME = "mraidBridge"

        /** Relative sources such as `mraid.js` and `omsdk_v1.js` resolve to the SDK's assets. */
        const val ASSET_BASE_URL = "file:///android_asset/"
    }
}
