/*
 * Loads VAST content for inline display and returns the view to embed in the caller's layout. Each
 * load discards any earlier controller, builds a creative picker from the activity's orientation
 * and screen size, and creates an OM controller only when settings require one. It then asks a new
 * VastController to preprocess the content. One VastEventReceiver, built at construction, takes
 * the controller's events: it moves the state to LOADED or SHOWN, tears down on failures and
 * forwards every event to the listener.
 */
package com.elvelin.inventory.renderer.internal.vast

import android.app.Activity
import android.content.res.Configuration
import android.view.View
import com.elvelin.inventory.renderer.api.RendererError
import com.elvelin.inventory.renderer.api.RendererErrorCode
import com.elvelin.inventory.renderer.internal.common.EmbeddedInternalRenderer
import com.elvelin.inventory.renderer.internal.common.RendererListener
import com.elvelin.inventory.renderer.internal.common.RendererSettings
import com.elvelin.inventory.renderer.internal.vast.controller.VastController
import com.elvelin.inventory.renderer.internal.vast.events.VastEvent
import com.elvelin.inventory.renderer.internal.vast.events.VastEventReceiver
import com.elvelin.inventory.renderer.internal.vast.om.OMController
import com.elvelin.inventory.renderer.internal.vast.parser.model.Orientation
import com.elvelin.inventory.renderer.internal.vast.parser.picker.VastCreativePicker
import com.elvelin.inventory.renderer.utils.logger.RLog
import kotlinx.coroutines.CoroutineScope

/**
 * VAST embedded internal renderer.
 *
 * VAST specific flow and VastController wiring. */
internal class VastEmbeddedInternalRenderer(
    private val scope: CoroutineScope,
    private val settings: RendererSettings,
    private val listener: RendererListener,
) : EmbeddedInternalRenderer {
    /**
     * Created once in init and passed to every VastController this renderer builds, so all loads
     * report through the same callback.
     */
    private val receiver: VastEventReceiver
    private var vastController: VastController? = null
    private var currentState: EmbeddedInternalRenderer.State

    init {
        receiver =
            VastEventReceiver(scope) { event ->
                log("event=$event")
                // After cleanup the controller is null, so any event that still arrives is dropped
                // and the listener hears nothing from a torn-down load.
                if (vastController == null) {
                    log("Received event after controller is cleaned up. Ignoring.")
                    return@VastEventReceiver
                }
                when (event) {
                    VastEvent.Clicked -> listener.onClicked()
                    is VastEvent.LoadFailed -> {
                        // Cleanup runs before the listener is told, so the listener already sees
                        // state IDLE and can call load again at once.
                        cleanup()
                        listener.onLoadFailed(event.error)
                    }
                    VastEvent.Loaded -> {
                        currentState = EmbeddedInternalRenderer.State.LOADED
                        listener.onLoaded()
                    }
                    is VastEvent.ShowFailed -> {
                        cleanup()
                        listener.onShowFailed(event.error)
                    }
                    VastEvent.Shown -> {
                        currentState = EmbeddedInternalRenderer.State.SHOWN
                        listener.onShown()
                    }
                    VastEvent.Completed -> listener.onCompleted()
                    VastEvent.Closed -> listener.onClosed()
                }
            }

        log("Created with settings=$settings")
        currentState = EmbeddedInternalRenderer.State.IDLE
    }

    override fun load(
        activity: Activity,
        content: String,
    ) {
        // A repeated load discards the earlier controller, so state goes IDLE and then LOADING.
        cleanup()
        currentState = EmbeddedInternalRenderer.State.LOADING

        // Any configuration value other than the three listed maps to UNSPECIFIED, as UNDEFINED
        // does.
        val orientation =
            when (activity.resources.configuration.orientation) {
                Configuration.ORIENTATION_UNDEFINED -> Orientation.UNSPECIFIED
                Configuration.ORIENTATION_PORTRAIT -> Orientation.PORTRAIT
                Configuration.ORIENTATION_LANDSCAPE -> Orientation.LANDSCAPE
                else -> Orientation.UNSPECIFIED
            }

        val creativePicker =
            VastCreativePicker(
                orientation,
                screenWidth = activity.resources.displayMetrics.widthPixels,
                screenHeight = activity.resources.displayMetrics.heightPixels,
            )

        val omController =
            if (settings.omSettings.omRequired) {
                OMController(settings.omSettings, scope).apply { initController(activity) }
            } else {
                null
            }

        // Any previous controller was cleaned at the start of load before this one replaces it.
        vastController =
            VastController(
                activity = activity,
                vastCreativePicker = creativePicker,
                omController = omController,
                rendererSettings = settings,
                vastEventReceiver = receiver,
                scope = scope,
            )
        // State stays LOADING until the receiver gets Loaded, or until LoadFailed resets it to
        // IDLE.
        vastController?.preprocessContentAsync(content)
    }

    override fun show(activity: Activity): View? {
        val controller = vastController
        // No controller means load was never called or cleanup has run; the failure goes to the
        // listener and null is returned as well.
        if (controller == null) {
            listener.onShowFailed(RendererError(RendererErrorCode.NOT_LOADED))
            return null
        }

        // A second show returns the view already created instead of calling showContent again.
        if (state == EmbeddedInternalRenderer.State.SHOWN) {
            return controller.rendererView
        }
        // State is set before showContent, so a later Shown event only sets the same value again.
        currentState = EmbeddedInternalRenderer.State.SHOWN
        return controller.showContent()
    }

    override val state: EmbeddedInternalRenderer.State
        get() = currentState

    /**
     * Can be called with nothing loaded. Once the controller is null, the receiver ignores further
     * events.
     */
    override fun cleanup() {
        vastController?.cleanup()
        vastController = null
        currentState = EmbeddedInternalRenderer.State.IDLE
    }

    /**
     * Logs at verbose level under the VAST tag.
     */
    private fun log(msg: String) = RLog.v(RLog.Tag.VAST, "[VastAdRenderer] $msg")
}
