package com.elvelin.inventory.renderer.internal.mraid.fullscreen

import com.elvelin.inventory.renderer.internal.common.RendererSettings
import com.elvelin.inventory.renderer.internal.mraid.events.MraidEventReceiver
import com.elvelin.inventory.renderer.internal.mraid.view.MraidSingleViewManager
import java.util.UUID
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * A lightweight container that binds together the runtime objects needed to manage
 * a single MRAID full-screen ad session.
 *
 * This type is not meant to be used directly outside the MRAID internals.
 * It exists to hold the core components required during an MRAID ad’s lifecycle.
 *
 * Lifecycle overview:
 * - A session is created once an MRAID ad has been loaded.
 * - The [MraidFullscreenRendererActivity] consumes from the session during playback.
 * - When the ad is closed by the user, or MRAID logic requires teardown,
 *   the session is [release]d explicitly.
 * - After [release], the session instance should be considered stale and must
 *   be removed from [MraidFullscreenAdSessionRegistry] to prevent retained references.
 */
@Suppress("MemberVisibilityCanBePrivate", "CanBeParameter")
internal class MraidFullscreenAdSession(val view: MraidSingleViewManager, val settings: RendererSettings, val receiver: MraidEventReceiver) {
    /**
     * Unique identifier for this session, used for lookups inside the session registry.
     */
    val id = UUID.randomUUID().toString()

    /**
     * Emits when release is called.
     */
    private val _isReleased = MutableStateFlow(false)
    /**
     * Read-only view of the release flag; a StateFlow replays its latest value, so a collector
     * that subscribes after release still sees true at once.
     */
    val isReleased: StateFlow<Boolean> = _isReleased.asStateFlow()

    /**
     * Called when a close is requested. The consumer is responsible to
     * decide whether to skip, show a skip dialog or ignore the request.
     */
    var onCloseRequest: (() -> Unit)? = null

    init {
        // A close from the view releases the session directly, without going through the registry,
        // so the entry stays mapped until remove is called.
        view.onClose = {
            release()
        }
        // Forwards through the property at call time, so onCloseRequest may be assigned or
        // replaced after construction; while it is null the request is dropped.
        view.onCloseRequest = {
            onCloseRequest?.invoke()
        }
    }

    /**
     * Calling this more than once is harmless: the callback is already null and the flag stays
     * true.
     */
    fun release() {
        // Detached first so no close request reaches the consumer once the session is being torn
        // down.
        view.onCloseRequest = null
        _isReleased.value = true
    }
}
