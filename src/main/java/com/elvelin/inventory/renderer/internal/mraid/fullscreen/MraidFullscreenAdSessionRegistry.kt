package com.elvelin.inventory.renderer.internal.mraid.fullscreen

import java.util.concurrent.ConcurrentHashMap

/**
 * A global registry that keeps track of active MRAID ad sessions.
 *
 * Each [MraidFullscreenAdSession] is stored under the session’s unique ID,
 * allowing different parts of the MRAID pipeline—loaded ad, playback activity,
 * and internal MRAID components to share and retrieve the same session context.
 *
 * The registry has no automatic cleanup.
 * Sessions must be removed explicitly when they are no longer needed.
 *
 * Typical usage pattern:
 * - Register a session immediately after an MRAID ad has been loaded and ready for playback.
 * - Keep it stored while the ad is being presented.
 * - When the ad has been closed or the renderer no longer needs it,
 *   remove it from the registry, which also calls [MraidFullscreenAdSession.release].
 * - Avoid retaining references to sessions outside the registry after removal.
 */
@Suppress("Unused")
internal object MraidFullscreenAdSessionRegistry {
    /**
     * Concurrent map because the loaded ad and the activity may register, look up and remove
     * sessions from different threads.
     */
    private val sessions = ConcurrentHashMap<String, MraidFullscreenAdSession>()

    /**
     * Registers a session and returns its identifier. The returned ID can be used
     * to retrieve or remove the session later.
     */
    fun put(session: MraidFullscreenAdSession): String =
        session.id.also {
            // The id is a random UUID per session, so a collision is not expected; putting the
            // same session twice just overwrites its own entry.
            sessions.put(it, session)
        }

    /**
     * Returns the session mapped to the given [id], or null if it does not exist.
     * This is typically used by the MRAID rendering Activity to obtain the
     * session associated with the currently active ad.
     */
    fun get(id: String): MraidFullscreenAdSession? = sessions[id]

    /**
     * Removes a session from the registry and calls [release] on it.
     *
     * After removal, the session should be considered stale. MRAID components
     * will no longer be able to access it through normal lookup, but holding a
     * reference manually is strongly discouraged.
     */
    fun remove(id: String): MraidFullscreenAdSession? =
        sessions.remove(id)?.apply {
            // Release only runs when a mapping existed; removing an unknown or already removed id
            // returns null and releases nothing.
            release()
        }
}
