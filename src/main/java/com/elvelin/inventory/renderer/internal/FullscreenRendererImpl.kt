/*
 * Runs one fullscreen creative through load, show and dispose. Its settings forward the
 * close-button delay, skip dialog and orientation from the caller and mark the renderer as
 * fullscreen. load guards on the internal renderer's state, creates a per-load main-thread scope
 * and chooses the MRAID or VAST implementation. show returns nothing and reports failures only
 * through the stored listener. dispose cleans up the renderer and resets every field so a new load
 * can follow.
 */
package com.elvelin.inventory.renderer.internal

import android.app.Activity
import com.elvelin.inventory.renderer.api.FullscreenRenderer
import com.elvelin.inventory.renderer.api.FullscreenRendererListener
import com.elvelin.inventory.renderer.api.FullscreenRendererSettings
import com.elvelin.inventory.renderer.api.RendererError
import com.elvelin.inventory.renderer.api.RendererErrorCode
import com.elvelin.inventory.renderer.api.RenderingFormat
import com.elvelin.inventory.renderer.internal.common.FullscreenInternalRenderer
import com.elvelin.inventory.renderer.internal.common.RendererListener
import com.elvelin.inventory.renderer.internal.common.RendererSettings
import com.elvelin.inventory.renderer.internal.common.settings.OMSettings
import com.elvelin.inventory.renderer.internal.mraid.MraidFullscreenInternalRenderer
import com.elvelin.inventory.renderer.internal.vast.VastFullscreenInternalRenderer
import com.elvelin.inventory.renderer.utils.AdFormatDetector
import com.elvelin.inventory.renderer.utils.AdMarkupKind
import com.elvelin.inventory.renderer.utils.logger.RLog
import com.elvelin.inventory.renderer.utils.networking.UserAgent
import java.lang.ref.WeakReference
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel

/**
 * Concrete fullscreen renderer implementation.
 *
 * Detects the creative format from the raw markup when [FullscreenRendererSettings.format] is null,
 * then delegates to the matching [FullscreenInternalRenderer] implementation (MRAID or VAST).
 * The internal renderers drive all lifecycle callbacks through a [RendererListener] bridge.
 */
internal class FullscreenRendererImpl : FullscreenRenderer {

    /**
     * Held weakly so the renderer does not keep the activity alive; show reads it again and fails
     * if it is gone.
     */
    private var activityWeakReference: WeakReference<Activity> = WeakReference(null)

    private var internalRenderer: FullscreenInternalRenderer? = null

    private var listener: FullscreenRendererListener? = null

    private var scope: CoroutineScope? = null

    override fun load(
        content: String,
        activity: Activity,
        listener: FullscreenRendererListener,
        settings: FullscreenRendererSettings,
    ) {
        log("load")

        // Repeat loads while LOADING or LOADED are dropped with only a warning. In the SHOWN state
        // the passed listener also gets onLoadFailed with ALREADY_SHOWN. IDLE or no renderer falls
        // through to a new load.
        when (internalRenderer?.state) {
            FullscreenInternalRenderer.State.LOADING -> {
                logW(RendererError(RendererErrorCode.ALREADY_LOADING).toString())
                return
            }

            FullscreenInternalRenderer.State.LOADED -> {
                logW(RendererError(RendererErrorCode.ALREADY_LOADED).toString())
                return
            }

            FullscreenInternalRenderer.State.SHOWN -> {
                RendererError(RendererErrorCode.ALREADY_SHOWN)
                    .also {
                        logW(it.toString())
                        listener.onLoadFailed(it)
                    }
                return
            }

            FullscreenInternalRenderer.State.IDLE, null -> Unit
        }

        activityWeakReference = WeakReference(activity)

        val userAgent =
            UserAgent.getUserAgent(activity)

        // Unlike the embedded path, the caller's skip-dialog flag, close-button delay and
        // orientation are passed through, and isFullscreen is true.
        val internalRendererSettings =
            RendererSettings(
                showCloseButtonAfter = settings.showCloseButtonAfter,
                useInlineInstall = settings.useInlineInstall,
                isSkipDialogEnabled = settings.isSkipDialogEnabled,
                userAgent = userAgent,
                isFullscreen = true,
                omSettings =
                    OMSettings(
                        omRequired = settings.isOmRequired,
                    ),
                orientation = settings.orientation,
            )

        // A new MainScope is created for each accepted load; the internal renderer runs in it and
        // dispose cancels it.
        val newScope = MainScope()
        scope = newScope

        this.listener = listener

        val rendererListener = RendererListener.create(listener)

        // settings.format overrides detection; when it is null, VAST markup yields the VAST
        // renderer and any other kind yields MRAID.
        val renderingFormat = settings.format ?: toRenderingFormat(AdFormatDetector.detect(content).kind)
        log("renderingFormat=$renderingFormat")

        internalRenderer =
            when (renderingFormat) {
                RenderingFormat.MRAID -> {
                    MraidFullscreenInternalRenderer(
                        scope = newScope,
                        settings = internalRendererSettings,
                        listener = rendererListener,
                    )
                }

                RenderingFormat.VAST -> {
                    VastFullscreenInternalRenderer(
                        scope = newScope,
                        settings = internalRendererSettings,
                        listener = rendererListener,
                    )
                }
            }

        internalRenderer?.load(activity, content)
    }

    /**
     * Nothing is returned, so the only failure signal is onShowFailed on the listener stored by
     * load. Once dispose has set that listener to null, there is no signal at all.
     */
    override fun show() {
        log("show")

        val result = internalRenderer
        val listenerSnapshot = listener

        if (result == null) {
            RendererError(RendererErrorCode.NOT_LOADED)
                .also {
                    logW(it.toString())
                    listenerSnapshot?.onShowFailed(it)
                }
        } else {
            // If the activity reference has been cleared, HOST_ACTIVITY_DESTROYED is reported at
            // debug level rather than as a warning, and the renderer is not called.
            val activity = activityWeakReference.get()

            if (activity == null) {
                RendererError(RendererErrorCode.HOST_ACTIVITY_DESTROYED)
                    .also {
                        log(it.toString())
                        listenerSnapshot?.onShowFailed(it)
                    }
            } else {
                result.show(activity)
            }
        }
    }

    override fun dispose() {
        log("dispose")

        // Cleanup runs before the shared scope is cancelled; afterwards every field is reset so
        // the guard in load sees null and accepts a new load.
        internalRenderer?.cleanup()
        internalRenderer = null
        listener = null
        scope?.cancel()
        scope = null
        activityWeakReference.clear()
    }

    /**
     * HTML and UNKNOWN markup kinds are rendered as MRAID; only VAST maps to VAST.
     */
    private fun toRenderingFormat(kind: AdMarkupKind): RenderingFormat =
        when (kind) {
            AdMarkupKind.VAST -> RenderingFormat.VAST
            AdMarkupKind.MRAID -> RenderingFormat.MRAID
            AdMarkupKind.HTML -> RenderingFormat.MRAID
            AdMarkupKind.UNKNOWN -> RenderingFormat.MRAID
        }

    private fun log(msg: String) = RLog.d(RLog.Tag.API, "[FullscreenRenderer] $msg")

    private fun logW(msg: String) = RLog.w(RLog.Tag.API, "[FullscreenRenderer] $msg")
}
