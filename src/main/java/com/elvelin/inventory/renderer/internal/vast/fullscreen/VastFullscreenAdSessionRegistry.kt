/*
 * Keeps sessions in a concurrent map, so put, get and remove may come from different threads.
 * remove both drops a session and releases it, so a single call ends a session.
 */
package com.elvelin.inventory.renderer.internal.vast.fullscreen

import java.util.concurrent.ConcurrentHashMap

/**
 * A global registry of active VAST full-screen ad sessions, kept under each session's id so the
 * renderer and [VastFullscreenRendererActivity] share the same session.
 *
 * The registry has no automatic cleanup: sessions must be removed when they are no longer needed.
 */
internal object VastFullscreenAdSessionRegistry {
    private val sessions = ConcurrentHashMap<String, VastFullscreenAdSession>()

    /**
     * Registers a session and returns its identifier.
     */
    fun put(session: VastFullscreenAdSession): String =
        session.id.also {
            // The id is fixed for each session, so putting the same session twice just replaces
            // its own entry.
            sessions.put(it, session)
        }

    /**
     * Returns the session mapped to the given [id], or null if it does not exist.
     */
    fun get(id: String): VastFullscreenAdSession? = sessions[id]

    /**
     * Removes a session from the registry and releases it; an unknown id returns null.
     */
    fun remove(id: String): VastFullscreenAdSession? =
        sessions.remove(id)?.apply {
            // release runs only when the id was present, so removing the same id twice releases
            // the session once.
            release()
        }
}
