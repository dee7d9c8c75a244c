/*
 * Mutes an ad's media player and reports once, when playback is under way. The report says whether
 * the player was already muted and gives the duration. startTracking mutes at once. It then
 * reports right away if the player is playing; otherwise it adds a listener that reports on
 * STATE_READY. notifyDone and stopTracking both remove that listener and clear the stored player,
 * but only notifyDone calls the callback.
 */
package p.haeg.adnetwork

import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer

class ExoPlayerVolumeController(
    playerParams: AdRequestConfig
) : PlayerAdapterCore(playerParams), PlayerMuteSupport {
    private var exoPlayer: ExoPlayer? = null
    private var playerListener: Player.Listener? = null
    private var initialMuteState: ResultType? = null
    init {
        initPlayer()
    }
    override fun startTracking(adObject: Any?, callback: PlayerCallback) {
        if (adObject == null) return
        // Both class checks stop media3 types from being touched when the library is not on the
        // classpath.
        if (!ClassUtils.isClassAvailable("androidx.media3.exoplayer.ExoPlayer")) return
        runOnInstance<ExoPlayer>(ExoPlayer::class.java, adObject) { exoPlayer ->
            if (exoPlayer == null) return@runOnInstance
            // Muted immediately; the state before muting is kept for the later result.
            initialMuteState = toggleMute(exoPlayer)
            // A player that is already playing is reported at once, and no listener is added.
            if (exoPlayer.isPlaying) {
                onPlaybackStarted(exoPlayer, callback)
            } else {
                if (!ClassUtils.isClassAvailable("androidx.media3.common.Player")) return@runOnInstance
                try {
                    this.exoPlayer = exoPlayer
                    playerListener = object : Player.Listener {
                        override fun onPlaybackStateChanged(playbackState: Int) {
                            if (playbackState == Player.STATE_READY) {
                                onPlaybackStarted(exoPlayer, callback)
                            }
                        }
                    }
                    playerListener?.let { exoPlayer.addListener(it) }
                } catch (e: Exception) {
                    ErrorLogger.logError(e)
                }
            }
        }
    }
    /**
     * Returns the state before the call. Volume 0 gives Muted; any other volume is set to 0 and
     * gives UnMuted. For example, volume 0.5 returns UnMuted, and a second call then returns
     * Muted.
     */
    fun toggleMute(player: ExoPlayer): ResultType {
        return if (player.volume == 0f) {
            ResultType.Muted
        } else {
            player.volume = 0f
            ResultType.UnMuted
        }
    }
    fun onPlaybackStarted(
        exoPlayer: ExoPlayer,
        callback: PlayerCallback
    ) {
        // The state saved when tracking started takes priority; toggleMute runs here only if none
        // was saved.
        notifyDone(callback, initialMuteState ?: toggleMute(exoPlayer), exoPlayer.duration)
    }
    fun notifyDone(
        callback: PlayerCallback,
        state: ResultType,
        duration: Long
    ) {
        try {
            // Errors while removing the listener are ignored, so the callback below is always
            // reached.
            playerListener?.let { exoPlayer?.removeListener(it) }
        } catch (e: Throwable) {
        }
        exoPlayer = null
        playerListener = null
        callback.onResult(
            PlayerResult(
                isPlaying = true,
                resultType = state,
                duration = duration,
            )
        )
    }
    override fun stopTracking() {
        // Ends tracking without notifying any callback.
        release()
        try {
            playerListener?.let { exoPlayer?.removeListener(it) }
        } catch (e: Throwable) {
        }
        exoPlayer = null
        playerListener = null
    }
}
