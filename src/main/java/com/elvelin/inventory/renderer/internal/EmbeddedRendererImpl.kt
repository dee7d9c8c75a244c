/*
 * Runs one embedded creative through load, show and dispose. load ignores repeat calls based on
 * the current internal renderer's state, then builds non-fullscreen settings and a fresh
 * main-thread scope. It picks MRAID or VAST and hands the markup to the chosen renderer. show gets
 * the view from that renderer using the activity captured during load. The four fields are written
 * together by load, read by show, and cleared together by dispose, so a later load starts again
 * from a null state.
 */
package com.elvelin.inventory.renderer.internal

import android.app.Activity
import android.view.View
import com.elvelin.inventory.renderer.api.EmbeddedRenderer
import com.elvelin.inventory.renderer.api.EmbeddedRendererListener
import com.elvelin.inventory.renderer.api.EmbeddedRendererSettings
import com.elvelin.inventory.renderer.api.RendererError
import com.elvelin.inventory.renderer.api.RendererErrorCode
import com.elvelin.inventory.renderer.api.RenderingFormat
import com.elvelin.inventory.renderer.internal.common.EmbeddedInternalRenderer
import com.elvelin.inventory.renderer.internal.common.RendererListener
import com.elvelin.inventory.renderer.internal.common.RendererSettings
import com.elvelin.inventory.renderer.internal.common.settings.OMSettings
import com.elvelin.inventory.renderer.internal.mraid.MraidEmbeddedInternalRenderer
import com.elvelin.inventory.renderer.internal.vast.VastEmbeddedInternalRenderer
import com.elvelin.inventory.renderer.utils.AdFormatDetector
import com.elvelin.inventory.renderer.utils.AdMarkupKind
import com.elvelin.inventory.renderer.utils.logger.RLog
import com.elvelin.inventory.renderer.utils.networking.UserAgent
import java.lang.ref.WeakReference
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel

/**
 * Concrete embedded renderer implementation.
 *
 * Detects the creative format from the raw markup when [EmbeddedRendererSettings.format] is null,
 * then delegates to the matching [EmbeddedInternalRenderer] implementation (MRAID or VAST).
 * The internal renderers drive all lifecycle callbacks through a [RendererListener] bridge.
 */
internal class EmbeddedRendererImpl : EmbeddedRenderer {

    /**
     * Held weakly so this object does not keep the host activity alive between load and show; show
     * checks it for null before use.
     */
    private var activityWeakReference: WeakReference<Activity> = WeakReference(null)

    /**
     * Null before the first load and after dispose; its state is what the guard at the top of load
     * reads.
     */
    private var internalRenderer: EmbeddedInternalRenderer? = null

    private var listener: EmbeddedRendererListener? = null

    private var scope: CoroutineScope? = null

    override fun load(
        content: String,
        activity: Activity,
        listener: EmbeddedRendererListener,
        settings: EmbeddedRendererSettings,
    ) {
        log("load")

        // Loading goes ahead only when the state is IDLE or there is no renderer. LOADING and
        // LOADED are only logged as warnings with no listener call. SHOWN also reports
        // ALREADY_SHOWN to the newly passed listener through onLoadFailed.
        when (internalRenderer?.state) {
            EmbeddedInternalRenderer.State.LOADING -> {
                logW(RendererError(RendererErrorCode.ALREADY_LOADING).toString())
                return
            }

            EmbeddedInternalRenderer.State.LOADED -> {
                logW(RendererError(RendererErrorCode.ALREADY_LOADED).toString())
                return
            }

            EmbeddedInternalRenderer.State.SHOWN -> {
                RendererError(RendererErrorCode.ALREADY_SHOWN)
                    .also {
                        logW(it.toString())
                        listener.onLoadFailed(it)
                    }
                return
            }

            EmbeddedInternalRenderer.State.IDLE, null -> Unit
        }

        activityWeakReference = WeakReference(activity)

        val internalRendererSettings =
            RendererSettings(
                useInlineInstall = settings.useInlineInstall,
                isSkipDialogEnabled = false,
                userAgent = UserAgent.getUserAgent(activity),
                isFullscreen = false,
                omSettings =
                    OMSettings(
                        omRequired = settings.isOmRequired,
                    ),
            )

        // Each accepted load gets its own MainScope, which is shared with the internal renderer
        // created below and cancelled by dispose.
        val newScope = MainScope()
        scope = newScope

        this.listener = listener

        val rendererListener = RendererListener.create(listener)

        // An explicit format in settings wins; otherwise the markup is inspected, so markup
        // detected as HTML, for example, ends up with the MRAID renderer through
        // toRenderingFormat.
        val renderingFormat = settings.format ?: toRenderingFormat(AdFormatDetector.detect(content).kind)
        log("renderingFormat=$renderingFormat")

        internalRenderer =
            when (renderingFormat) {
                RenderingFormat.MRAID -> {
                    MraidEmbeddedInternalRenderer(
                        scope = newScope,
                        settings = internalRendererSettings,
                        listener = rendererListener,
                    )
                }

                RenderingFormat.VAST -> {
                    VastEmbeddedInternalRenderer(
                        scope = newScope,
                        settings = internalRendererSettings,
                        listener = rendererListener,
                    )
                }
            }

        internalRenderer?.load(activity, content)
    }

    override fun show(): View? {
        log("show")

        // Fields are copied to locals once so the checks and calls below all use the same renderer
        // and listener.
        val result = internalRenderer
        // After dispose this is null, so a show call then only logs NOT_LOADED and no callback
        // fires.
        val listenerSnapshot = listener

        val resultView =
            if (result == null) {
                RendererError(RendererErrorCode.NOT_LOADED)
                    .also {
                        logW(it.toString())
                        listenerSnapshot?.onShowFailed(it)
                    }
                null
            } else {
                val activity = activityWeakReference.get()

                // The activity may have been cleared since load; then HOST_ACTIVITY_DESTROYED is
                // reported at debug level, the renderer is not called and null is returned.
                if (activity == null) {
                    RendererError(RendererErrorCode.HOST_ACTIVITY_DESTROYED)
                        .also {
                            log(it.toString())
                            listenerSnapshot?.onShowFailed(it)
                        }
                    null
                } else {
                    val rendererView = result.show(activity)
                    log("show resulting view = $rendererView")
                    rendererView
                }
            }

        return resultView
    }

    override fun dispose() {
        log("dispose")

        // The renderer is cleaned up while the scope it was built with is still active, before
        // that scope is cancelled; resetting the fields lets the next load pass the state guard as
        // a fresh start.
        internalRenderer?.cleanup()
        internalRenderer = null
        listener = null
        scope?.cancel()
        scope = null
        activityWeakReference.clear()
    }

    /**
     * Only VAST markup selects the VAST renderer; MRAID, HTML and UNKNOWN all map to MRAID.
     */
    private fun toRenderingFormat(kind: AdMarkupKind): RenderingFormat =
        when (kind) {
            AdMarkupKind.VAST -> RenderingFormat.VAST
            AdMarkupKind.MRAID -> RenderingFormat.MRAID
            AdMarkupKind.HTML -> RenderingFormat.MRAID
            AdMarkupKind.UNKNOWN -> RenderingFormat.MRAID
        }

    private fun log(msg: String) = RLog.d(RLog.Tag.API, "[EmbeddedRenderer] $msg")

    private fun logW(msg: String) = RLog.w(RLog.Tag.API, "[EmbeddedRenderer] $msg")
}
