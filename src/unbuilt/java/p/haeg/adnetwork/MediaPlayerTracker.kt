/*
 * Tracks audio for an ad player through a delegate chosen from the player object: a
 * MutedMediaPlayer for an android.media.MediaPlayer, otherwise an AdRequestHolder. Each delegate
 * gets a copy of the request config keyed by the matching PlayerReflectionIds entry. The tracker
 * registers itself with PlayerMuteSupport on construction, and release frees the current delegate.
 */
package p.haeg.adnetwork

import android.media.MediaPlayer

internal class MediaPlayerTracker(
    playerParams: AdRequestConfig,
    private val refIds: PlayerReflectionIds
) :
    PlayerAdapterCore(playerParams), PlayerMuteSupport {

    private var delegate: PlayerMuteSupport? = null

    override fun attachPlayer(any: Any?, callback: PlayerCallback) {
        // The class check runs first, so the MediaPlayer type test is evaluated only when that
        // class is present.
        delegate = if (ClassUtils.isClassAvailable("android.media.MediaPlayer") && any is MediaPlayer) {
            MutedMediaPlayer(
                playerParams.copy(
                    objRef4 = refIds.mediaPlayer,
                    dataKey1 = refIds.mediaPlayer.toString()
                )
            ).apply {
                attachPlayer(any, callback)
            }
        } else {
            AdRequestHolder(
                playerParams.copy(
                    objRef4 = refIds.audioTrack,
                    dataKey1 = refIds.audioTrack.toString()

                )
            ).apply {
                attachPlayer(any, callback)
            }
        }
    }

    init {
        this.init()
    }

    private fun init() {
        PlayerMuteSupport.register(this)
    }

    override fun release() {
        delegate?.release()
        delegate = null
    }

    companion object {
        internal data class PlayerReflectionIds(
            val mediaPlayer: PlayerType,
            val audioTrack: PlayerType
        )
    }

}
