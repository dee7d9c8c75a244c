/*
 * Finds a `MediaPlayer` inside an ad object, sets its volume to zero and reports the result
 * through a callback. Nothing happens when the feature flag is off or the ad object is null. If no
 * player is found, the work is handed to `AdRequestHolder` with the same parameters.
 */
package p.haeg.adnetwork

import android.media.MediaPlayer
import com.mibefen.sdk.engine.AdSdk

class MutedMediaPlayer(playerParams: AdRequestConfig) : PlayerAdapterCore(playerParams),
    PlayerMuteSupport {

    init {
        initPlayer()
    }

    override fun onStart() {
        handleStart()
    }

    override fun startMuted(adObject: Any?, callback: PlayerCallback) {
        if (!FeatureFlags.isEnabled()) {
            return
        }
        if (adObject == null) {
            return
        }

        // `mutePlayer` does nothing for a null player, so the fallback below is the only action
        // taken when the search finds nothing.
        findObject(MediaPlayer::class.java, adObject) { player ->
            mutePlayer(player, callback)
            if (player == null) {
                AdRequestHolder(playerParams).startMuted(adObject, callback)
            }
        }
    }

    private fun mutePlayer(player: MediaPlayer?, callback: PlayerCallback) {
        if (player != null) {
            // A player that is already playing, from any SDK but PANGLE, is reported at once.
            // Otherwise the report waits for the first info event with code 3, fires only once and
            // then removes the listener.
            if (player.isPlaying && playerParams.adSdk != AdSdk.PANGLE) {
                muteAndReport(player, callback, player.duration)
            } else {
                // Wait until rendering starts before reporting
                player.setOnInfoListener { mediaPlayer, what, extra ->
                    if (what == 3) {
                        muteAndReport(mediaPlayer, callback, mediaPlayer.duration)
                        player.setOnInfoListener(null)
                    }
                    return@setOnInfoListener false
                }
            }
            // Volume is set to zero right away in both branches, so the player is silent before
            // the report arrives. The listener path mutes it again when it reports.
            setMuted(player)
        }
    }

    private fun muteAndReport(
        mediaPlayer: MediaPlayer,
        callback: PlayerCallback,
        duration: Int
    ) {
        setMuted(mediaPlayer)
        reportResult(callback, duration)
    }

    private fun setMuted(mediaPlayer: MediaPlayer?) {
        mediaPlayer?.let {
            try {
                it.setVolume(0f, 0f)
            } catch (e: Exception) {
                ErrorLogger.log(e)
            }
        }
    }

    private fun reportResult(callback: PlayerCallback, duration: Int) {
        // Every report carries `ResultType.Unknown`, `true` and the player's duration, which
        // `MediaPlayer` gives in milliseconds.
        callback.onResult(
            PlayerResult(
                ResultType.Unknown,
                true,
                duration
            )
        )
    }
}
