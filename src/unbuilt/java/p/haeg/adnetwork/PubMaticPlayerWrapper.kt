package p.haeg.adnetwork

import com.pubmatic.sdk.video.player.POBVideoPlayerView

class PubMaticPlayerWrapper(playerParams: AdRequestConfig) :
    PlayerAdapterCore(playerParams),
    PlayerMuteSupport {

    init {
        registerPlayer()
    }

    override fun loadPlayer(view: Any?, callback: PlayerCallback) {
        // The player is attached only when the feature flag is on and the PubMatic player class is
        // present at runtime.
        if (!FeatureFlags.isEnabled() || !ClassUtils.isClassAvailable(
                "com.pubmatic.sdk.video.player.POBVideoPlayerView"
            )
        ) return

        view?.let { nonNullView ->
            findViewAsync(
                POBVideoPlayerView::class.java,
                nonNullView
            ) { resultPlayer ->
                (resultPlayer as? POBVideoPlayerView)?.let {
                    // A found player is handed to ActionRunner together with this wrapper and the
                    // callback.
                    ActionRunner.execute(
                        PlayerAction(
                            it,
                            this,
                            callback
                        )
                    )
                }
            }
        }
    }

    /**
     * Attaches a listener to the video player view and sets a callback to be notified
     * of playback state changes for the video.
     *
     * @param view The view representing the video player.
     * @param callback The callback to be notified of playback state changes.
     */
    internal fun attachListener(
        view: POBVideoPlayerView,
        callback: PlayerCallback
    ) {
        val foundListener = if (ClassUtils.isClassAvailable(
                "com.pubmatic.sdk.video.player.POBVideoPlayerView.POBVideoPlayerListener"
            )
        ) {
            // The listener already on the view is searched for and then wrapped, so its calls can
            // still be forwarded.
            ObjectSearch.findInstance(
                POBVideoPlayerView.POBVideoPlayerListener::class.java,
                view,
                0
            )
        } else null
        val hWrapper = PlayerListener(
            foundListener,
            view,
            this,
            callback
        )
        // Setting this listener replaces the one already on the view; the wrapper keeps the
        // earlier one it found.
        view.setListener(hWrapper)
    }

    /**
     * Handles the mute action for the video player view.
     *
     * @param view The view representing the video player.
     * @param callback The callback to be notified of playback state changes.
     */
    internal fun handleMute(
        view: POBVideoPlayerView,
        callback: PlayerCallback
    ) {
        // A playing, unmuted view is muted here; the result it reports is its state before this
        // call.
        val resultType = if (!view.isMute()) {
            view.mute()
            ResultType.UnMuted
        } else {
            ResultType.Muted
        }
        reportPlaybackState(
            callback = callback,
            playbackState = resultType,
            duration = view.getMediaDuration()
        )
    }

    /**
     * Reports the current playback state and duration to the callback.
     *
     * @param callback The callback to be notified of playback state changes.
     * @param playbackState The current playback state.
     * @param duration The current playback duration.
     */
    private fun reportPlaybackState(
        callback: PlayerCallback,
        playbackState: ResultType,
        duration: Long
    ) {
        callback.onPlayerResult(
            PlayerResult(
                resultType = playbackState,
                isValid = true,
                duration = duration
            )
        )
    }

    override fun destroy() {
        release()
    }
}
