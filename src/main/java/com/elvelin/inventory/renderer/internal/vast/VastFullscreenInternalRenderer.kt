/*
 * Loads VAST content and shows it in a separate full-screen activity. Load works as in the
 * embedded renderer: reset, picker from orientation and screen size, optional OM controller, then
 * asynchronous preprocessing by a new VastController. show accepts only the LOADED state. It then
 * wraps the controller, settings and receiver in a VastFullscreenAdSession, registers the session
 * and launches VastFullscreenRendererActivity with only the session id. cleanup removes that
 * session from the registry and releases the controller, and it also runs on load and show
 * failures.
 */
package com.elvelin.inventory.renderer.internal.vast

import android.app.Activity
import android.content.res.Configuration
import com.elvelin.inventory.renderer.api.RendererError
import com.elvelin.inventory.renderer.api.RendererErrorCode
import com.elvelin.inventory.renderer.internal.common.FullscreenInternalRenderer
import com.elvelin.inventory.renderer.internal.common.RendererListener
import com.elvelin.inventory.renderer.internal.common.RendererSettings
import com.elvelin.inventory.renderer.internal.vast.controller.VastController
import com.elvelin.inventory.renderer.internal.vast.events.VastEvent
import com.elvelin.inventory.renderer.internal.vast.events.VastEventReceiver
import com.elvelin.inventory.renderer.internal.vast.fullscreen.VastFullscreenAdSession
import com.elvelin.inventory.renderer.internal.vast.fullscreen.VastFullscreenAdSessionRegistry
import com.elvelin.inventory.renderer.internal.vast.fullscreen.VastFullscreenRendererActivity
import com.elvelin.inventory.renderer.internal.vast.om.OMController
import com.elvelin.inventory.renderer.internal.vast.parser.model.Orientation
import com.elvelin.inventory.renderer.internal.vast.parser.picker.VastCreativePicker
import com.elvelin.inventory.renderer.utils.logger.RLog
import kotlinx.coroutines.CoroutineScope

/**
 * VAST fullscreen internal renderer.
 *
 * see [FullscreenInternalRenderer]
 *
 */
internal class VastFullscreenInternalRenderer(
    private val scope: CoroutineScope,
    private val settings: RendererSettings,
    private val listener: RendererListener,
) : FullscreenInternalRenderer {
    /**
     * One receiver serves every controller and every session this renderer creates, because
     * launchActivity passes the same instance on.
     */
    private val receiver: VastEventReceiver
    private var currentState: FullscreenInternalRenderer.State
    /**
     * Kept so that cleanup can remove the session from VastFullscreenAdSessionRegistry by its id.
     */
    private var fullscreenAdSession: VastFullscreenAdSession? = null

    /**
     * Set by load and cleared by cleanup. While it is null, the receiver drops incoming events.
     */
    var vastController: VastController? = null

    init {
        receiver =
            VastEventReceiver(scope) { event ->
                log("event=$event")
                // Events that arrive after cleanup are ignored, so a finished or failed session
                // produces no further listener callbacks.
                if (vastController == null) {
                    log("Received event after controller is cleaned up. Ignoring.")
                    return@VastEventReceiver
                }

                when (event) {
                    VastEvent.Clicked -> listener.onClicked()
                    is VastEvent.LoadFailed -> {
                        // Through cleanup, this also removes any registered session before the
                        // listener is told about the failure.
                        cleanup()
                        listener.onLoadFailed(event.error)
                    }
                    VastEvent.Loaded -> {
                        // LOADED is the only state in which show goes on to launch the activity.
                        currentState = FullscreenInternalRenderer.State.LOADED
                        listener.onLoaded()
                    }
                    is VastEvent.ShowFailed -> {
                        cleanup()
                        listener.onShowFailed(event.error)
                    }
                    VastEvent.Shown -> {
                        currentState = FullscreenInternalRenderer.State.SHOWN
                        listener.onShown()
                    }
                    VastEvent.Completed -> listener.onCompleted()
                    VastEvent.Closed -> listener.onClosed()
                }
            }

        currentState = FullscreenInternalRenderer.State.IDLE

        log("Created with settings=$settings")
    }

    override fun load(
        activity: Activity,
        content: String,
    ) {
        // Besides resetting the controller, this unregisters any session left from an earlier
        // show.
        cleanup()
        currentState = FullscreenInternalRenderer.State.LOADING

        // Values other than the three listed, like UNDEFINED, become UNSPECIFIED.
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

        // The OM controller exists only when settings require it; otherwise VastController
        // receives null.
        val omController =
            if (settings.omSettings.omRequired) {
                OMController(settings.omSettings, scope).apply { initController(activity) }
            } else {
                null
            }

        vastController =
            VastController(
                activity = activity,
                vastCreativePicker = creativePicker,
                omController = omController,
                rendererSettings = settings,
                vastEventReceiver = receiver,
                scope = scope,
            )
        // show fails with NOT_LOADED until the receiver's Loaded event sets state to LOADED.
        vastController?.preprocessContentAsync(content)
    }

    override fun show(activity: Activity) {
        val controller = vastController
        // Only LOADED passes. Calling while LOADING or IDLE, or when state is already SHOWN,
        // reports NOT_LOADED and launches nothing.
        if (controller == null || currentState != FullscreenInternalRenderer.State.LOADED) {
            listener.onShowFailed(RendererError(RendererErrorCode.NOT_LOADED))
            return
        }

        if (state == FullscreenInternalRenderer.State.SHOWN) {
            listener.onShowFailed(RendererError(RendererErrorCode.ALREADY_SHOWN))
            return
        }

        // State is set before the launch, so any further show call fails at the check above.
        currentState = FullscreenInternalRenderer.State.SHOWN
        launchActivity(activity, controller)
    }

    override val state: FullscreenInternalRenderer.State
        get() = currentState

    /**
     * The session is unregistered first, then the controller is cleaned and dropped. This works
     * with nothing loaded or shown.
     */
    override fun cleanup() {
        fullscreenAdSession?.let { VastFullscreenAdSessionRegistry.remove(it.id) }
        fullscreenAdSession = null
        vastController?.cleanup()
        vastController = null
        currentState = FullscreenInternalRenderer.State.IDLE
    }

    private fun launchActivity(
        activity: Activity,
        controller: VastController,
    ) {
        // The session carries the controller, settings and shared receiver that the full-screen
        // activity works with.
        val session =
            VastFullscreenAdSession(
                controller = controller,
                settings = settings,
                receiver = receiver,
            )
        fullscreenAdSession = session

        // Registered before the launch, so the session id passed to the activity is already
        // present in the registry.
        VastFullscreenAdSessionRegistry.put(session)
        VastFullscreenRendererActivity.launch(activity, session.id)
    }

    /**
     * Logs at debug level under the VAST tag.
     */
    private fun log(msg: String) = RLog.d(RLog.Tag.VAST, "[VastAdRenderer] $msg")
}
