/*
 * Builds an ExoPlayer Player.Listener that reacts only to playback state changes. Each change is
 * wrapped in a ReadyStateAction and handed to ActionRunner.run, and that action calls onReady only
 * for STATE_READY. Every other callback is overridden with an empty body, including the deprecated
 * ones.
 */
package p.haeg.adnetwork

import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.MediaMetadata
import com.google.android.exoplayer2.PlaybackException
import com.google.android.exoplayer2.PlaybackParameters
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.Timeline

fun createPlayerListener(onReady: () -> Unit): Player.Listener {
    return object : Player.Listener {
        override fun onPlaybackStateChanged(state: Int) {
            // The state is captured in the action when this callback fires, so the ready check
            // uses this event's state whenever ActionRunner executes the action, not the player's
            // later state.
            ActionRunner.run(ReadyStateAction(state, onReady))
        }

        /**
         * The empty overrides from here down make each of these events a no-op for this listener.
         */
        override fun onEvents(player: Player, events: Player.Events) {}
        override fun onTimelineChanged(timeline: Timeline, reason: Int) {}
        override fun onMediaItemTransition(mediaItem: MediaItem?, reason: Int) {}
        override fun onPlayerError(error: PlaybackException) {}
        override fun onPlaybackParametersChanged(playbackParameters: PlaybackParameters) {}
        override fun onIsLoadingChanged(isLoading: Boolean) {}
        override fun onIsPlayingChanged(isPlaying: Boolean) {}
        override fun onAvailableCommandsChanged(availableCommands: Player.Commands) {}
        override fun onMediaMetadataChanged(mediaMetadata: MediaMetadata) {}
        override fun onPlaylistMetadataChanged(mediaMetadata: MediaMetadata) {}
        override fun onPositionDiscontinuity(
            oldPosition: Player.PositionInfo,
            newPosition: Player.PositionInfo,
            reason: Int
        ) {
        }

        override fun onShuffleModeEnabledChanged(shuffleModeEnabled: Boolean) {}
        override fun onPlayWhenReadyChanged(playWhenReady: Boolean, reason: Int) {}
        override fun onRepeatModeChanged(repeatMode: Int) {}
        override fun onPlaybackSuppressionReasonChanged(playbackSuppressionReason: Int) {}
        @Deprecated("Deprecated in Java")
        override fun onLoadingChanged(isLoading: Boolean) {
        }

        /**
         * This deprecated callback also reports playback states but is left empty, so
         * onPlaybackStateChanged is the only path that reaches onReady.
         */
        @Deprecated("Deprecated in Java")
        override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
        }

        @Deprecated("Deprecated in Java")
        override fun onPositionDiscontinuity(reason: Int) {
        }
    }
}
