/*
 * Plays one VAST video ad inside a FrameLayout using an ExoPlayer and a PlayerView, and reports
 * playback milestones as VastVideoEvent values through the injected dispatcher. A caller preloads
 * media with onVideoPreload, then calls onShowVideo to add the controls and prepare playback.
 * Player state callbacks report start and completion once each, while a QuartileTracker feeds
 * progress to the VideoControls. Pause and resume follow the nearest view-tree lifecycle owner,
 * and the paused position is kept for a later seek. loadEndCard swaps the video for an MRAID end
 * card and releases the player, after which pause and resume do nothing.
 */
package com.elvelin.inventory.renderer.internal.vast.player

import android.annotation.SuppressLint
import android.app.Activity
import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.FrameLayout
import android.widget.RelativeLayout
import androidx.annotation.OptIn
import androidx.annotation.VisibleForTesting
import androidx.core.net.toUri
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.findViewTreeLifecycleOwner
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.common.util.UnstableApi
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.source.MediaSource
import androidx.media3.ui.PlayerView
import com.elvelin.inventory.renderer.api.RendererError
import com.elvelin.inventory.renderer.internal.common.RendererListener
import com.elvelin.inventory.renderer.internal.common.RendererSettings
import com.elvelin.inventory.renderer.internal.mraid.MraidEmbeddedInternalRenderer
import com.elvelin.inventory.renderer.internal.vast.player.cache.VastVideoCache
import com.elvelin.inventory.renderer.internal.vast.player.clicklistener.OnClickNoSwipeListener
import com.elvelin.inventory.renderer.internal.vast.player.controls.VideoControls
import com.elvelin.inventory.renderer.internal.vast.player.events.VastVideoEvent
import com.elvelin.inventory.renderer.internal.vast.player.stopwatch.QuartileTracker
import com.elvelin.inventory.renderer.utils.logger.RLog
import com.iab.omid.library.aurion11.adsession.FriendlyObstructionPurpose
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope

@SuppressLint("ViewConstructor")
internal class VastVideoPlayerView(
    activity: Activity,
    private val videoEventDispatcher: (VastVideoEvent) -> Unit,
    private val rendererSettings: RendererSettings,
    private val scope: CoroutineScope,
) : FrameLayout(activity) {
    /**
     * Created by loadEndCard, then cleaned up and cleared by cleanup.
     */
    private var endCardRenderer: MraidEmbeddedInternalRenderer? = null
    /**
     * The owner whose lifecycle is observed at the moment; null while detached or when no owner
     * was found.
     */
    private var lifecycleOwner: LifecycleOwner? = null
    /**
     * One-shot guards so VIDEO_SHOWN/VIDEO_STARTED and VIDEO_COMPLETED fire once per cycle;
     * cleanup resets both to false.
     */
    private val isVideoStartedReported = AtomicBoolean(false)
    private val isVideoCompletedReported = AtomicBoolean(false)
    /**
     * Set once by stopPlayer and never reset, so every pause or resume after a release or after
     * the end card is shown returns early.
     */
    private val isPlayerReleased = AtomicBoolean(false)

    /**
     * Pauses with the owner, resumes on owner resume only if its own onPause did the pausing, and
     * runs cleanup when the owner is destroyed.
     */
    private val vastLifecycleObserver = object : DefaultLifecycleObserver {
        private var isPausedByLifecycle = false
        override fun onResume(owner: LifecycleOwner) {
            if (isPausedByLifecycle) {
                resumeVideoFromLifecycle()
            }
        }

        override fun onPause(owner: LifecycleOwner) {
            // Stores whether a pause really happened, so a resume never restarts a video that was
            // already paused or finished.
            isPausedByLifecycle = pauseVideoFromLifecycle()
        }

        override fun onDestroy(owner: LifecycleOwner) {
            cleanup()
        }
    }

    @OptIn(UnstableApi::class)
    private val exoPlayer: ExoPlayer = ExoPlayer.Builder(context)
        .build().apply {
            // Playback starts as soon as the player is prepared; the volume starts muted unless
            // fullscreen, matching the isMuted value given to controls.
            playWhenReady = true
            volume = if (rendererSettings.isFullscreen) 1.0f else 0.0f

            addListener(object : Player.Listener {
                override fun onPlaybackStateChanged(playbackState: Int) {
                    log("onPlayerStateChanged - playerState = $playbackState")

                    when (playbackState) {
                        Player.STATE_READY -> {
                            // getAndSet lets only the first READY after a reset report, so READY
                            // states reached again after a seek or buffering do not report a
                            // second time.
                            if (!isVideoStartedReported.getAndSet(true)) {
                                log("Reporting video started for the first time")
                                videoEventDispatcher(VastVideoEvent.VIDEO_SHOWN)
                                videoEventDispatcher(VastVideoEvent.VIDEO_STARTED)
                                quartileTracker.startTracking()
                            } else {
                                log("Video already started, not reporting again")
                            }

                            // Inside apply, duration is the player's own value in milliseconds, so
                            // this is integer seconds left; with duration 30000 and no saved
                            // position (-1 coerced to 0) it passes 30, and after a pause at 12500
                            // it passes 17500/1000 = 17.
                            controls.onVideoStarted((duration - currentVideoPositionMillis.coerceAtLeast(0L)).div(1000).toInt())
                        }

                        Player.STATE_ENDED -> {
                            if (!isVideoCompletedReported.getAndSet(true)) {
                                log("Reporting video completed for the first time")
                                videoEventDispatcher(VastVideoEvent.VIDEO_COMPLETED)
                            } else {
                                log("Video already completed, not reporting again")
                            }

                            controls.hideVideoControls()
                            // Marking the position as the full duration makes isVideoCompleted
                            // true, so later lifecycle resumes and pauses skip the video.
                            currentVideoPositionMillis = duration
                        }
                    }
                }

                override fun onPlayerError(error: PlaybackException) {
                    logW("onPlayerError - error = ${error.localizedMessage}")

                    // The error is reported as VIDEO_ERROR followed by VIDEO_CLOSED, and then
                    // everything is released.
                    videoEventDispatcher(VastVideoEvent.VIDEO_ERROR)
                    videoEventDispatcher(VastVideoEvent.VIDEO_CLOSED)

                    cleanup()
                }
            })
        }

    /**
     * Lazy so exoPlayer exists first; its progress callback forwards each update to the controls
     * as an Int.
     */
    private val quartileTracker: QuartileTracker by lazy {
        QuartileTracker(
            exoPlayer,
            scope,
            videoEventDispatcher,
            { progress -> controls.onVideoProgressUpdate(progress.toInt()) }
        )
    }

    @VisibleForTesting
    @OptIn(UnstableApi::class)
    val exoPlayerView: PlayerView = PlayerView(context).apply {
        player = exoPlayer
        useController = false
        // Taps raise VIDEO_CLICKED only once isClickEnabled is true; until then a tap is only
        // logged.
        setOnTouchListener(object : OnClickNoSwipeListener() {
            override fun onClicked() {
                if (isClickEnabled) {
                    videoEventDispatcher(VastVideoEvent.VIDEO_CLICKED)
                } else {
                    log("Video can't be clicked yet")
                }
            }
        })
        this@VastVideoPlayerView.layoutParams = RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT
        )
        this@VastVideoPlayerView.addView(this)
        this@VastVideoPlayerView.setBackgroundColor(Color.BLACK)
    }

    var endCardView: View? = null
        private set

    var isClickEnabled = false

    fun getFriendlyObstructions(): Map<View, FriendlyObstructionPurpose> = controls.friendlyObstructions

    /**
     * Player duration in milliseconds, as a Float.
     */
    val duration: Float get() = exoPlayer.duration.toFloat()

    private val vastVideoCache: VastVideoCache by lazy {
        VastVideoCache(context.applicationContext)
    }

    private val mainHandler = Handler(Looper.getMainLooper())
    /**
     * -1 means no position has been saved yet; resume then does nothing, so binding to an
     * already-resumed owner before any pause starts no seek.
     */
    private var currentVideoPositionMillis: Long = -1L

    val volume
        get() = exoPlayer.volume

    val controls: VideoControls by lazy {
        VideoControls(
            context = context,
            isMuted = !rendererSettings.isFullscreen,
            onMuteButtonClicked = { isMuted ->
                exoPlayer.volume = if (isMuted) {
                    videoEventDispatcher(VastVideoEvent.VIDEO_MUTED)
                    0.0f
                } else {
                    videoEventDispatcher(VastVideoEvent.VIDEO_UNMUTED)
                    1.0f
                }
            },
        )
    }

    private var mediaSource: MediaSource? = null

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        bindToNearestLifecycleOwner()
    }

    override fun onDetachedFromWindow() {
        // Pausing before unbinding saves the position, so the video can continue if the view is
        // attached again.
        pauseVideoFromLifecycle()
        unbindFromLifecycleOwner()
        super.onDetachedFromWindow()
    }

    /**
     * Caches the start of the media at [mediaSourceUrl] and keeps the resulting media source
     * for playback. Returns whether preloading succeeded.
     */
    suspend fun onVideoPreload(mediaSourceUrl: String): Boolean {
        log("onVideoPreload - mediaSourceUrl = $mediaSourceUrl")

        // Any failure is logged and leaves mediaSource as it was, and the caller only gets false.
        val result = vastVideoCache.preloadMediaSourcePrefix(mediaSourceUrl.toUri())

        result
            .onSuccess { mediaSourceFactory ->
                mediaSource = mediaSourceFactory
            }
            .onFailure { exception ->
                logW("onVideoPreload - caching interrupted - ${exception.message}", exception)
            }

        return result.isSuccess
    }

    /**
     * Adds the navigation controls and starts preparing the preloaded media source, if any.
     */
    fun onShowVideo() {
        log("onShowVideo")

        controls.addNavigationControls(this)

        // Without a successful preload nothing is prepared, but VIDEO_PLAY is still dispatched
        // below.
        mediaSource?.also { mediaSource ->
            exoPlayer.apply {
                // true resets the player to the start of the new source.
                setMediaSource(mediaSource, true)
                prepare()
            }
        }

        videoEventDispatcher(VastVideoEvent.VIDEO_PLAY)
    }

    /**
     * Resumes playback if it was paused before.
     */
    fun onResume() {
        resumeVideoFromLifecycle()
    }

    // Pauses playback and remembers the position so onResume() can continue from it.
    fun onPause() {
        pauseVideoFromLifecycle()
    }

    suspend fun loadEndCard(content: String): View? {
        log("loadEndCard")

        // Repeated calls return the view already shown and create no second renderer.
        if (endCardView != null) {
            return endCardView!!
        }

        // Bridges the renderer callbacks to this suspend call: it completes with the shown view on
        // load, or with null on a load or show failure.
        val result = CompletableDeferred<View?>()

        endCardRenderer =
            MraidEmbeddedInternalRenderer(scope, rendererSettings, object : RendererListener {
                override fun onShown() {
                    videoEventDispatcher(VastVideoEvent.VIDEO_END_CARD_SHOW)
                }

                override fun onShowFailed(error: RendererError) {
                    result.complete(null)
                }

                override fun onClicked() {
                    videoEventDispatcher(VastVideoEvent.VIDEO_END_CARD_CLICK)
                }

                override fun onClosed() {
                    videoEventDispatcher(VastVideoEvent.VIDEO_END_CARD_CLOSE)
                }

                override fun onLoaded() {
                    exoPlayerView.videoSurfaceView?.setBackgroundColor(Color.BLACK)

                    // Releases the player first, which also makes pause and resume no-ops from
                    // here on.
                    stopPlayer()

                    val endCardViewReady = endCardRenderer?.show(context as Activity)?.apply {
                        layoutParams = RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT
                        )
                    }

                    // Runs before the release posted by stopPlayer, so no further playback is
                    // requested in between.
                    exoPlayer.playWhenReady = false
                    removeView(exoPlayerView)

                    endCardViewReady?.let { addView(it) }

                    // A non-null endCardView makes resumeVideoFromLifecycle and
                    // pauseVideoFromLifecycle return early.
                    this@VastVideoPlayerView.endCardView = endCardViewReady

                    result.complete(endCardViewReady)
                }

                override fun onLoadFailed(error: RendererError) {
                    result.complete(null)
                }

                override fun onCompleted() = Unit
            })

        endCardRenderer?.load(context as Activity, content)

        return result.await()
    }

    /**
     * Releases the player, the end card renderer and the video cache, and removes the child views.
     */
    fun cleanup() {
        log("cleanup")

        // Unbinding first stops lifecycle callbacks from acting on the player while it is being
        // released.
        unbindFromLifecycleOwner()

        // Guarded by isPlayerReleased, so calling cleanup again from onDestroy or from a player
        // error releases the player only once.
        stopPlayer()

        // Failures in the renderer and cache teardown are swallowed, so the later steps still run.
        runCatching {
            endCardRenderer?.cleanup()
        }
        endCardRenderer = null

        runCatching { vastVideoCache.release() }

        // View removal is posted to the main thread; endCardView stays set until that runs.
        mainHandler.post {
            runCatching {
                removeView(exoPlayerView)
                endCardView?.let { removeView(it) }
                endCardView = null
            }.onFailure { e ->
                logW("cleanup: view teardown failed", e)
            }
        }

        // isPlayerReleased is not reset here, so this view cannot play again after cleanup.
        isVideoStartedReported.set(false)
        isVideoCompletedReported.set(false)
    }

    private fun bindToNearestLifecycleOwner() {
        val owner = findViewTreeLifecycleOwner()

        if (owner == null) {
            logW("No ViewTreeLifecycleOwner found. Video lifecycle will not be automatic.")
            return
        }

        // Binding to the same owner twice would add the observer twice, so this returns early.
        if (lifecycleOwner === owner) return

        // Drops the observer from a previous owner before switching to the new one.
        unbindFromLifecycleOwner()

        lifecycleOwner = owner
        owner.lifecycle.addObserver(vastLifecycleObserver)

        // If the owner is already resumed, resume playback right away.
        if (owner.lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) {
            resumeVideoFromLifecycle()
        }
    }

    private fun unbindFromLifecycleOwner() {
        lifecycleOwner?.lifecycle?.removeObserver(vastLifecycleObserver)
        lifecycleOwner = null
    }

    private fun resumeVideoFromLifecycle() {
        if (isPlayerReleased.get()) return

        if (endCardView != null) return

        log("resumeVideoFromLifecycle")

        // Resumes only from a saved position before the end; with duration 30000 and a saved
        // position of 30000 the video counts as completed and nothing happens.
        if (currentVideoPositionMillis >= 0L && !isVideoCompleted()) {
            exoPlayerView.onResume()

            exoPlayer.apply {
                seekTo(currentVideoPositionMillis)

                playWhenReady = true
            }

            videoEventDispatcher(VastVideoEvent.VIDEO_RESUMED)
            // Restarts the quartile tracking that the pause stopped.
            quartileTracker.startTracking()
        }
    }

    /**
     * Returns true only when it actually paused, which is what the lifecycle observer stores.
     */
    private fun pauseVideoFromLifecycle(): Boolean {
        if (isPlayerReleased.get()) return false

        if (endCardView != null) return false

        log("pauseVideoFromLifecycle")

        // playWhenReady being true means the video is playing or waiting to play, so a paused or
        // finished video is left alone.
        if (exoPlayer.playWhenReady && !isVideoCompleted()) {
            exoPlayerView.onPause()
            // The saved position is what resumeVideoFromLifecycle seeks back to.
            currentVideoPositionMillis = exoPlayer.currentPosition

            exoPlayer.playWhenReady = false

            videoEventDispatcher(VastVideoEvent.VIDEO_PAUSED)
            quartileTracker.stopTracking()

            return true
        }

        return false
    }

    private fun stopPlayer() {
        // getAndSet makes this run only once; stop and release are posted to the main looper,
        // while tracking stops right away.
        if (!isPlayerReleased.getAndSet(true)) {
            log("Stopping and releasing ExoPlayer")

            mainHandler.post {
                runCatching {
                    exoPlayer.stop()
                    exoPlayer.release()
                }.onFailure { e ->
                    logW("stopPlayer: release failed", e)
                }
            }

            quartileTracker.stopTracking()
        }
    }

    private fun isVideoCompleted(): Boolean {
        // A negative duration means the player does not know it yet, which counts as not
        // completed; otherwise, for example, 29000 against 30000 is not completed and 30000 is.
        return exoPlayer.duration >= 0L && currentVideoPositionMillis >= exoPlayer.duration
    }

    private fun log(msg: String) = RLog.d(RLog.Tag.VAST, "[VastVideoPlayerView] $msg")

    /**
     * Warnings can carry the throwable that caused them.
     */
    private fun logW(msg: String, throwable: Throwable? = null) =
        RLog.w(RLog.Tag.VAST, "[VastVideoPlayerView] $msg", throwable)
}
