/*
 * Renders MRAID content inline and can promote it to a fullscreen activity when the creative asks
 * to expand. load() builds a MraidSingleViewManager that reports through one shared
 * MraidEventReceiver. show() returns that manager's webView and hooks the host's lifecycle to
 * pause and resume it. An Expand event creates a second, on-top view manager and a registered
 * fullscreen session; while that session exists, Loaded and Shown are not reported and Closed
 * collapses it. cleanup() tears down both managers and the session, returns state to IDLE, and
 * from then on the receiver drops incoming events.
 */
package com.elvelin.inventory.renderer.internal.mraid

import android.app.Activity
import android.view.View

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner

import com.elvelin.inventory.renderer.api.RendererError
import com.elvelin.inventory.renderer.api.RendererErrorCode.NOT_LOADED
import com.elvelin.inventory.renderer.internal.common.EmbeddedInternalRenderer
import com.elvelin.inventory.renderer.internal.common.EmbeddedInternalRenderer.State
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

/**
 * Listener callbacks come both from direct calls in load()/show() and from the receiver lambda;
 * the inline and expanded managers share the same receiver, scope and settings.
 */
internal class MraidEmbeddedInternalRenderer(
    private val scope: CoroutineScope,
    private val settings: RendererSettings,
    private val listener: RendererListener,
) : EmbeddedInternalRenderer {

    /**
     * Non-null exactly while expanded; isExpanded() reads only this, so it gates the Closed,
     * Expand, Loaded and Shown branches below.
     */
    private var expandedAdSession: MraidFullscreenAdSession? = null

    /**
     * On-top manager created by showExpanded(); it is paused and resumed alongside the inline one
     * and is cleaned up only in cleanup().
     */
    internal var expandedViewManager: MraidSingleViewManager? = null

    /**
     * Inline manager from load(); null before load and after cleanup, which the receiver uses as
     * its signal to drop events.
     */
    internal var viewManager: MraidSingleViewManager? = null

    override val state: State
        get() = currentState
    /**
     * IDLE until load(), then LOADING, then LOADED or SHOWN from events or show(); cleanup()
     * resets it to IDLE.
     */
    private var currentState: State = State.IDLE

    private val receiver = MraidEventReceiver(scope) { event ->
        log("event=$event")

        // cleanup() nulls viewManager, so events still queued from a torn-down view stop here
        // instead of reaching listener.
        if (viewManager == null) {
            log("Received event after viewManager is cleaned up. Ignoring.")
            return@MraidEventReceiver
        }

        when (event) {
            is Clicked -> {
                listener.onClicked()
            }

            Closed -> {
                // Closed only means a collapse when a fullscreen session exists; releasing and
                // clearing the session makes isExpanded() false again.
                if (isExpanded()) {
                    expandedAdSession?.release()
                    expandedAdSession = null
                    listener.onCollapsed()
                } else {
                    log("Closing of banner is ignored.")
                }
            }

            Expand -> {
                // A second Expand while a session exists would launch a duplicate activity, so it
                // returns before the listener is told.
                if (isExpanded()) {
                    log("Expanding skipped as ad is already expanded.")
                    return@MraidEventReceiver
                }

                // Expansion uses the activity held by the inline manager.
                viewManager?.activity?.also { activity ->
                    showExpanded(activity)
                }
                listener.onExpanded()
            }

            is LoadFailed -> {
                // State is cleared before the listener hears of the failure, so a listener that
                // calls load() again starts from IDLE.
                cleanup()
                listener.onLoadFailed(event.error)
            }

            // The expanded manager reports through this same receiver, so while expanded any
            // Loaded or Shown it sends is not re-reported and state is kept.
            Loaded -> if (!isExpanded()) {
                currentState = State.LOADED
                listener.onLoaded()
            }

            is ShowFailed -> {
                cleanup()
                listener.onShowFailed(event.error)
            }

            Shown -> if (!isExpanded()) {
                currentState = State.SHOWN
                listener.onShown()
            }

            UseCustomClose                -> Unit

            OnRewardReceived -> {
                listener.onCompleted()
            }
        }
    }

    /**
     * lazy keeps one observer instance per renderer, so repeated show() calls add the same object
     * rather than new ones.
     */
    private val lifecycleObserver by lazy {
        object : DefaultLifecycleObserver {
            override fun onPause(owner: LifecycleOwner) {
                viewManager?.onPause()
                expandedViewManager?.onPause()
            }

            override fun onResume(owner: LifecycleOwner) {
                viewManager?.onResume()
                expandedViewManager?.onResume()
            }
        }
    }

    init {
        log("Created with settings=$settings")
    }

    /**
     * With preloadInBackground the view renders now, and the Loaded event later sets LOADED and
     * calls onLoaded(); otherwise the listener is told at once and rendering waits for show().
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

    /**
     * Returns null only when load() has not run or cleanup() cleared the manager, after reporting
     * NOT_LOADED.
     */
    override fun show(activity: Activity): View? {
        val viewManager = viewManager
        if (viewManager == null) {
            listener.onShowFailed(RendererError(NOT_LOADED))
            return null
        }

        if (state == State.SHOWN) {
            // We should not allow double call of .show().
            // But we do not want to fail it, just return correct view.
            return viewManager.webView
        }

        // State becomes SHOWN before rendering, so a repeated show() takes the early return above
        // even before the Shown event arrives.
        currentState = State.SHOWN
        // Hosts that are not a LifecycleOwner get no pause/resume forwarding.
        val lifecycleOwner = activity as? LifecycleOwner
        // Observe app lifecycle events to pause/resume mraid ad
        lifecycleOwner?.lifecycle?.addObserver(lifecycleObserver)

        // A preloaded view is only revealed, so Shown is reported directly; an unrendered one
        // renders now and leaves onShown() to the Shown event branch.
        if (settings.preloadInBackground) {
            viewManager.onShow()
            listener.onShown()
        } else {
            viewManager.render()
        }

        return viewManager.webView
    }

    /**
     * Managers and session are cleared before state returns to IDLE; with viewManager null the
     * receiver ignores further events. Repeated calls do nothing more, since each step is
     * null-guarded.
     */
    override fun cleanup() {
        viewManager?.cleanup()
        viewManager = null

        expandedViewManager?.cleanup()
        expandedViewManager = null

        expandedAdSession?.release()
        expandedAdSession = null

        currentState = State.IDLE
    }

    /**
     * Builds an on-top copy of the inline content; launchActivity() sets expandedAdSession before
     * expandedViewManager is assigned, so isExpanded() is already true by then.
     */
    private fun showExpanded(activity: Activity) {
        val mraidSingleViewManager = MraidSingleViewManager(
            activity = activity,
            content = viewManager?.content ?: "",
            isOnTop = true,
            scope = scope,
            receiver = receiver,
            settings = settings,
        )
        launchActivity(activity, mraidSingleViewManager)
        expandedViewManager = mraidSingleViewManager
    }

    /**
     * The session is put in the registry before launch, and the activity is given only its id.
     */
    private fun launchActivity(activity: Activity, mraidSingleViewManager: MraidSingleViewManager) {
        val mraidFullscreenAdSession = MraidFullscreenAdSession(
            view = mraidSingleViewManager,
            settings = settings,
            receiver = receiver,
        )
        expandedAdSession = mraidFullscreenAdSession
        MraidFullscreenAdSessionRegistry.put(mraidFullscreenAdSession)
        MraidFullscreenRendererActivity.launch(
            parent = activity,
            adSessionId = mraidFullscreenAdSession.id,
        )
    }

    private fun log(msg: String) {
        RLog.d(MRAID, "[MraidEmbeddedRenderer] $msg")
    }

    private fun isExpanded() = expandedAdSession != null
}
