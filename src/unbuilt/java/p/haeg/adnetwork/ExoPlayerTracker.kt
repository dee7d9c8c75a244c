/*
 * Stops each ExoPlayer handed to block and clears its media items. It then attaches a listener
 * whose callback stops and clears the player again. The player and listener are stored so a later
 * reset or release can remove the listener first. EventRelay receives block as its callback.
 */
package p.haeg.adnetwork

import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.Player

/**
 * Stops and clears ExoPlayer instances passed to it.
 */
internal class ExoPlayerTracker(
    eventBus: EventBus,
    playerParams: AdRequestConfig,
) : PlayerAdapterCore(playerParams) {

    private var player: ExoPlayer? = null
    private var listener: Player.Listener? = null
    private val eventRelay = EventRelay(eventBus, playerParams, ::block)

    private fun detachListener() {
        try {
            listener?.let { player?.removeListener(it) }
        } catch (e: Throwable) {
            // Removing the listener is best effort
        }
        // The fields are cleared even when removal throws.
        listener = null
        player = null
    }

    override fun block(playerData: Any?) {
        if (playerData == null) return
        if (!isClassPresent("com.google.android.exoplayer2.ExoPlayer")) return
        withPlayer<ExoPlayer>(ExoPlayer::class.java, playerData) {
            if (it == null) return@withPlayer
            // Detaches the listener left by an earlier call before the fields are overwritten.
            resetPlayer(it)
            if (!isClassPresent("com.google.android.exoplayer2.Player")) return@withPlayer
            try {
                this.player = it
                this.listener = createPlayerListener {
                    // This runs detachListener first, so the listener removes itself on its first
                    // callback.
                    resetPlayer(it)
                }
                this.listener?.let(it::addListener)
            } catch (e: Exception) {
                logError(e)
            }
        }
    }

    private fun resetPlayer(player: ExoPlayer) {
        detachListener()
        player.stop()
        player.clearMediaItems()
    }

    override fun release() {
        clearState()
        eventRelay.release()
        detachListener()
    }
}
