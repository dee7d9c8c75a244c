/*
 * Shows MRAID content only in a fullscreen activity, driving one MraidSingleViewManager through
 * load, show and cleanup. load() creates the manager with a receiver that turns MRAID events into
 * listener callbacks and state changes. show() registers a MraidFullscreenAdSession wrapping that
 * manager and launches MraidFullscreenRendererActivity with the session's id. A second show() is
 * reported as ALREADY_SHOWN, and expansion requests are ignored. cleanup() removes the session
 * from the registry and drops the manager, after which the receiver ignores events.
 */
package com.elvelin.inventory.renderer.internal.mraid

import android.app.Activity

import com.elvelin.inventory.renderer.api.RendererError
import com.elvelin.inventory.renderer.api.RendererErrorCode.ALREADY_SHOWN
import com.elvelin.inventory.renderer.api.RendererErrorCode.NOT_LOADED
import com.elvelin.inventory.renderer.internal.common.FullscreenInternalRenderer
import com.elvelin.inventory.renderer.internal.common.FullscreenInternalRenderer.State
import com.elvelin.inventory.renderer.internal.common.RendererListener
import com.elvelin.inventory.renderer.internal.common.RendererSettings
import com.elvelin.inventory.renderer.internal.mraid.events.MraidEvent.Clicked
import com.elvelin.inventory.renderer.internal.mraid.events.MraidEvent.Closed
import com.elvelin.inventory.renderer.internal.mraid.events.MraidEvent.Expand
import com.elvelin.inventory.renderer.internal.mraid.events.MraidEvent.LoadFailed
import com.elvelin.inventory.renderer.internal.mraid.events.MraidEvent.Loaded
import com.elvelin.inventory.renderer.internal.mraid.events.MraidEvent.OnRewardReceived
import com.elvelin.inventory.renderer.internal.mraid.events.MraidEvent.ShowFailed
import com.elvelin.inventory.renderer.internal.mraid.events.MraidEvent.Shown
import com.elvelin.inventory.renderer.internal.mraid.events.MraidEvent.UseCustomClose
import com.elvelin.inventory.renderer.internal.mraid.events.MraidEventReceiver
import com.elvelin.inventory.renderer.internal.mraid.fullscreen.MraidFullscreenAdSession
import com.elvelin.inventory.renderer.internal.mraid.fullscreen.MraidFullscreenAdSessionRegistry
import com.elvelin.inventory.renderer.internal.mraid.fullscreen.MraidFullscreenRendererActivity
import com.elvelin.inventory.renderer.internal.mraid.view.MraidSingleViewManager
import com.elvelin.inventory.renderer.utils.logger.RLog
import com.elvelin.inventory.renderer.utils.logger.RLog.Tag.MRAID

import kotlinx.coroutines.CoroutineScope

internal class MraidFullscreenInternalRenderer(
    private val scope: CoroutineScope,
    private val settings: RendererSettings,
    private val listener: RendererListener,
) : FullscreenInternalRenderer {

    /**
     * Set by launchActivity(); cleanup() uses its id to remove it from
     * MraidFullscreenAdSessionRegistry.
     */
    private var fullscreenAdSession: MraidFullscreenAdSession? = null

    /**
     * Null before load() and after cleanup(); while it is null, show() fails with NOT_LOADED and
     * the receiver drops events.
     */
    private var viewManager: MraidSingleViewManager? = null

    private var currentState: State = State.IDLE
    override val state: State
        get() = currentState

    private val receiver = MraidEventReceiver(scope) { event ->
        log("event=$event")

        // Late events from a manager dropped by cleanup() end here.
        if (viewManager == null) {
            log("Received event after viewManager is cleaned up. Ignoring.")
            return@MraidEventReceiver
        }

        when (event) {
            Clicked -> {
                listener.onClicked()
            }

            // Closed is only forwarded; this branch does not call cleanup().
            Closed -> {
                listener.onClosed()
            }

            // A fullscreen ad has no expanded state to enter, so these requests are ignored.
            Expand,
            UseCustomClose,
                -> Unit

            is LoadFailed -> {
                // cleanup() runs before the callback, so state is already IDLE when the listener
                // reacts.
                cleanup()
                listener.onLoadFailed(event.error)
            }

            // With no expanded session to filter, every Loaded and Shown is reported and updates
            // state.
            Loaded -> {
                currentState = State.LOADED
                listener.onLoaded()
            }

            is ShowFailed -> {
                cleanup()
                listener.onShowFailed(event.error)
            }

            Shown -> {
                currentState = State.SHOWN
                listener.onShown()
            }

            OnRewardReceived -> {
                listener.onCompleted()
            }
        }
    }

    init {
        log("Created with settings=$settings")
    }

    /**
     * With preloadInBackground rendering starts now and Loaded arrives later as an event;
     * otherwise onLoaded() fires immediately and render() happens in show().
     */
    override fun load(activity: Activity, content: String) {
        currentState = State.LOADING
        viewManager = MraidSingleViewManager(
            activity = activity,
            content = content,
            isOnTop = false,
            scope = scope,
            receiver = receiver,
            settings = settings,
        )
        if (settings.preloadInBackground) {
            viewManager?.render()
        } else {
            listener.onLoaded()
        }
    }

    override fun show(activity: Activity) {
        val viewManager = viewManager
        if (viewManager == null) {
            val e = RendererError(NOT_LOADED)
            listener.onShowFailed(e)
            return
        }

        // A repeated show() is reported as a failure rather than ignored, because going on would
        // launch a second activity.
        if (state == State.SHOWN) {
            val e = RendererError(ALREADY_SHOWN)
            listener.onShowFailed(e)
            return
        }

        // Set before launching, so a show() made during launch hits the ALREADY_SHOWN check.
        currentState = State.SHOWN

        // The activity is launched before the view is revealed or rendered, so the session is
        // already registered when either path runs.
        launchActivity(activity, viewManager)
        if (settings.preloadInBackground) {
            viewManager.onShow()
            listener.onShown()
        } else {
            viewManager.render()
        }
    }

    /**
     * The session is removed from the registry, then the manager is cleaned up and nulled, so late
     * events are dropped; state ends at IDLE.
     */
    override fun cleanup() {
        fullscreenAdSession?.also { session ->
            MraidFullscreenAdSessionRegistry.remove(session.id)
        }
        fullscreenAdSession = null

        viewManager?.cleanup()
        viewManager = null

        currentState = State.IDLE
    }

    /**
     * Registers the wrapping session first, then passes only its id to the activity.
     */
    private fun launchActivity(activity: Activity, mraidSingleViewManager: MraidSingleViewManager) {
        val mraidFullscreenAdSession = MraidFullscreenAdSession(
            view = mraidSingleViewManager,
            settings = settings,
            receiver = receiver,
        )
        fullscreenAdSession = mraidFullscreenAdSession
        MraidFullscreenAdSessionRegistry.put(mraidFullscreenAdSession)
        MraidFullscreenRendererActivity.launch(
            parent = activity,
            adSessionId = mraidFullscreenAdSession.id,
        )
    }

    private fun log(msg: String) {
        RLog.d(MRAID, "[MraidFullscreenInternalRenderer] $msg")
    }
}
