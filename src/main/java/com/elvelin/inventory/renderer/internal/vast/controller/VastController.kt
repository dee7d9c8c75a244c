/*
 * Drives one VAST video ad through loading, playback and end card, and reports progress through a
 * state flow and an event flow. preprocessContentAsync parses the XML in a coroutine, picks a
 * media config, creates the tracker, starts any companion end card and preloads the video, then
 * sends Loaded or LoadFailed to the event receiver. showContent hands over the player view. The
 * player's callbacks and the controller's own caching events all pass through onVideoEvent, which
 * passes them on to subscribers, the tracker, the optional OM controller and the receiver.
 * vastEventTracker and vastMediaConfig are shared by these paths and stay null until preprocessing
 * picks a config, so no tracking happens before then.
 */
package com.elvelin.inventory.renderer.internal.vast.controller

import android.app.Activity
import android.net.Uri
import android.view.View
import com.elvelin.inventory.renderer.api.RendererError
import com.elvelin.inventory.renderer.api.RendererErrorCode
import com.elvelin.inventory.renderer.internal.common.RendererSettings
import com.elvelin.inventory.renderer.internal.vast.controller.VastController.State.DONE
import com.elvelin.inventory.renderer.internal.vast.controller.VastController.State.INITIALIZED
import com.elvelin.inventory.renderer.internal.vast.controller.VastController.State.SHOWING_END_CARD
import com.elvelin.inventory.renderer.internal.vast.controller.VastController.State.VIDEO_PRELOADING
import com.elvelin.inventory.renderer.internal.vast.controller.VastController.State.VIDEO_SHOWING
import com.elvelin.inventory.renderer.internal.vast.events.VastEvent
import com.elvelin.inventory.renderer.internal.vast.events.VastEventReceiver
import com.elvelin.inventory.renderer.internal.vast.om.OMController
import com.elvelin.inventory.renderer.internal.vast.parser.VastXmlContentParser
import com.elvelin.inventory.renderer.internal.vast.parser.picker.VastCreativePicker
import com.elvelin.inventory.renderer.internal.vast.parser.picker.VastMediaConfig
import com.elvelin.inventory.renderer.internal.vast.player.VastVideoPlayerView
import com.elvelin.inventory.renderer.internal.vast.player.events.VastVideoEvent
import com.elvelin.inventory.renderer.internal.vast.player.events.VastVideoEvent.*
import com.elvelin.inventory.renderer.internal.vast.player.tracker.VastEventTracker
import com.elvelin.inventory.renderer.utils.PlaybackHook
import com.elvelin.inventory.renderer.utils.PlaybackProgressHookScheduler
import com.elvelin.inventory.renderer.utils.intent.UriActionHandler
import com.elvelin.inventory.renderer.utils.logger.RLog
import com.elvelin.inventory.renderer.utils.ui.removeFromParent
import com.iab.omid.library.aurion11.adsession.FriendlyObstructionPurpose
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

internal class VastController(
    private val activity: Activity,
    internal val vastCreativePicker: VastCreativePicker,
    private val omController: OMController?,
    private val rendererSettings: RendererSettings,
    internal val vastEventReceiver: VastEventReceiver,
    private val scope: CoroutineScope,
) {
    /**
     * Set from outside and read only by friendlyObstructions, which registers it as a CLOSE_AD
     * obstruction; while it is null no close-button obstruction is added.
     */
    var closeButtonView: View? = null
    /**
     * Stays null until preprocessing picks a config; onVideoEvent returns early while this field
     * or vastEventTracker is null.
     */
    internal var vastMediaConfig: VastMediaConfig? = null
    internal var vastEventTracker: VastEventTracker? = null
    /**
     * Lazy, so it is created only when a companion is loaded or when an end card is first looked
     * up.
     */
    internal val endCardController: EndCardController by lazy { EndCardController() }

    // Playback hooks scheduler - enables clicks once playback reaches the configured delay
    private val playbackProgressHookScheduler = PlaybackProgressHookScheduler(
        scope,
        *arrayOf(
            PlaybackHook(rendererSettings.enableClickAfter?.inWholeMilliseconds) {
                // rendererView is declared further down, but this lambda reads it only when the
                // hook fires during playback, and the property is initialised by then.
                rendererView.isClickEnabled = true
            }
        )
    )
    // Prevent duplicate VIDEO_COMPLETED signals
    private val isCompletedSent = AtomicBoolean(false)

    /**
     * The player is given onVideoEvent as its callback, so player events and the controller's own
     * events go through one handler.
     */
    val rendererView: VastVideoPlayerView = VastVideoPlayerView(
        activity,
        this::onVideoEvent,
        rendererSettings,
        scope
    )

    /**
     * Internal and mutable; outside code reads it through the read-only state below.
     */
    internal val _state = MutableStateFlow(INITIALIZED)
    val state: StateFlow<State> get() = _state.asStateFlow()

    /**
     * With replay 0, late subscribers miss earlier events. With no subscribers, emit drops the
     * value at once. Otherwise up to 10 undelivered events are buffered, and an 11th suspends its
     * emitting coroutine instead of being dropped.
     */
    val events: MutableSharedFlow<VastVideoEvent> by lazy {
        MutableSharedFlow<VastVideoEvent>(
            replay = 0,
            extraBufferCapacity = 10,
            onBufferOverflow = BufferOverflow.SUSPEND
        )
    }

    /**
     * Preprocess the content of a vast inventory item
     */
    fun preprocessContentAsync(content: String) {
        log("preprocessContentAsync")
        // The state is set before the coroutine starts, so observers see VIDEO_PRELOADING at once.
        // The completion guard is reset so this load can send Completed again.
        _state.value = VIDEO_PRELOADING
        isCompletedSent.set(false)
        scope.launch {
            // A parse failure sends LoadFailed with the parser's message and returns, which leaves
            // the state at VIDEO_PRELOADING.
            val vastResponse = when (val result = VastXmlContentParser.parse(content)) {
                is VastXmlContentParser.ParseResult.Success -> result.vastResponse
                is VastXmlContentParser.ParseResult.Failure -> {
                    vastEventReceiver.send(
                        VastEvent.LoadFailed(
                            RendererError(
                                RendererErrorCode.LOAD_FAILED,
                                "Parsing error: ${result.message}"
                            )
                        )
                    )
                    return@launch
                }
            }

            val config = vastCreativePicker.pickVastMediaConfigFromVastResponse(vastResponse)
            // A missing config also fails without changing the state, and leaves the tracker and
            // config fields null.
            if (config == null) {
                vastEventReceiver.send(
                    VastEvent.LoadFailed(
                        RendererError(RendererErrorCode.LOAD_FAILED, "Could not parse media config")
                    )
                )
                return@launch
            }

            // Both fields are set before any caching event below is raised, so onVideoEvent passes
            // its null checks from here on.
            vastEventTracker = VastEventTracker(config)
            vastMediaConfig = config
            // End-card loading starts during preload and is only attempted when the chosen config
            // carries a companion.
            config.companion?.let {
                endCardController.loadEndCard(it)
            }

            val mediaFile = config.mediaFile
            // With no media file or no URL, the coroutine sends LoadFailed and returns without
            // changing state, so the state stays at VIDEO_PRELOADING.
            if (mediaFile == null) {
                vastEventReceiver.send(
                    VastEvent.LoadFailed(RendererError(RendererErrorCode.LOAD_FAILED, "No media file"))
                )
                return@launch
            }

            val videoUrl = mediaFile.url
            if (videoUrl == null) {
                vastEventReceiver.send(
                    VastEvent.LoadFailed(RendererError(RendererErrorCode.LOAD_FAILED, "No media url"))
                )
                return@launch
            }


            // Start caching the video
            onVideoEvent(VastVideoEvent.VIDEO_CACHING_STARTED)
            // Its boolean result alone decides between the success path and the failure path
            // below.
            val isVideoPreloadSuccessful = rendererView.onVideoPreload(videoUrl)

            if (isVideoPreloadSuccessful) {
                onVideoEvent(VastVideoEvent.VIDEO_CACHING_ENDED)
            }

            // Only a successful preload emits CACHING_ENDED and PRELOADED, moves to
            // VIDEO_PRELOADED and sends Loaded.
            if (isVideoPreloadSuccessful) {
                onVideoEvent(VastVideoEvent.VIDEO_PRELOADED)
                // Update state for when the caching completes
                _state.value = State.VIDEO_PRELOADED
                vastEventReceiver.send(VastEvent.Loaded)
            } else {
                // The LoadFailed for this case is sent by onVideoEvent's VIDEO_PRELOAD_FAILED
                // branch. Unlike the earlier failures, this path moves the state to DONE.
                onVideoEvent(VastVideoEvent.VIDEO_PRELOAD_FAILED)
                _state.value = DONE
            }
        }
    }

    /**
     * Return the view component for the preloaded vast video ad
     */
    fun showContent(): View {
        log("showContent")
        rendererView.onShowVideo()
        // The view is detached from any earlier parent so the caller can attach the returned view.
        rendererView.removeFromParent()
        _state.value = VIDEO_SHOWING
        return rendererView
    }

    /**
     * Central handler for video events from the player view and from this controller itself
     */
    fun onVideoEvent(event: VastVideoEvent) {
        log("onVideoEvent event=$event")

        // Forward the event to subscribers
        scope.launch {
            // Emission happens before the null checks, so subscribers receive every event,
            // including those raised before a config exists.
            events.emit(event)
        }

        val tracker = vastEventTracker
        if (tracker == null) {
            log("onEvent - VastEventTracker not yet initialised")
            return
        }
        val mediaConfig = vastMediaConfig
        if (mediaConfig == null) {
            log("onEvent - VastMediaConfig not yet initialised")
            return
        }

        // Caching and preload events are only forwarded to subscribers; none is tracked.
        when (event) {
            VIDEO_CACHING_STARTED,
            VIDEO_CACHING_ENDED,
            VIDEO_PRELOADED -> {
                // Do nothing
                return
            }

            VIDEO_PRELOAD_FAILED -> {
                vastEventReceiver.send(
                    VastEvent.LoadFailed(
                        RendererError(
                            RendererErrorCode.LOAD_FAILED,
                            "VIDEO_PRELOAD_FAILED"
                        )
                    )
                )
            }

            // Playback start also starts the click-delay hooks and opens the OM session on the
            // player view with the obstruction map.
            VIDEO_PLAY -> {
                playbackProgressHookScheduler.onPlay()
                omController?.configureAndStartAdSession(
                    rendererView.exoPlayerView,
                    friendlyObstructions(),
                    mediaConfig
                )
            }

            VIDEO_SHOWN -> {
                vastEventReceiver.send(VastEvent.Shown)
                tracker.onVideoShown()
                // The duration is read when the video is shown and passed to OM with the current
                // volume.
                val videoDuration = rendererView.duration
                omController?.startMediaAdEvent(videoDuration, rendererView.volume)
            }

            VIDEO_STARTED -> {
                tracker.onVideoStarted()
            }

            VIDEO_FIRST_QUARTILE -> {
                tracker.onVideoFirstQuartile()
                omController?.firstMediaAdEvent()
            }

            VIDEO_MIDPOINT -> {
                tracker.onVideoMidpoint()
                omController?.midMediaAdEvent()
            }

            VIDEO_THIRD_QUARTILE -> {
                tracker.onVideoThirdQuartile()
                omController?.thirdMediaAdEvent()
            }

            VIDEO_COMPLETED -> {
                // getAndSet lets only the first completion per load send Completed. With two
                // VIDEO_COMPLETED events, the receiver gets one Completed, but the tracker and OM
                // are called twice.
                if (!isCompletedSent.getAndSet(true)) {
                    vastEventReceiver.send(VastEvent.Completed)
                }
                tracker.onVideoCompleted()
                rendererView.controls.hideVideoControls()
                omController?.completeMediaAdEvent()
                // False leaves the state at VIDEO_SHOWING when no end card can be shown.
                showEndCard(false)
            }

            VIDEO_SKIPPED -> {
                tracker.onVideoSkipped()
                rendererView.controls.hideVideoControls()
                omController?.skippedMediaAdEvent()
                // True moves the state to DONE when a skip finds no end card.
                showEndCard(true)
            }

            VIDEO_PAUSED -> {
                // The scheduler is paused here and resumed on VIDEO_RESUMED, alongside the
                // matching tracker and OM calls.
                playbackProgressHookScheduler.onPause()
                tracker.onVideoPaused()
                omController?.pauseMediaAdEvent()
            }

            VIDEO_RESUMED -> {
                // Resume the playback hooks
                playbackProgressHookScheduler.onPlay()
                tracker.onVideoResumed()
                omController?.resumeMediaAdEvent()
            }

            VIDEO_MUTED -> {
                tracker.onVideoMuted()
                // The volume is read from the view and passed to OM, for mute and unmute alike.
                omController?.volumeMediaAdEvent(rendererView.volume)
            }

            VIDEO_UNMUTED -> {
                tracker.onVideoUnmuted()
                omController?.volumeMediaAdEvent(rendererView.volume)
            }

            VIDEO_CLICKED -> {
                val mediaClickThrough = mediaConfig.mediaClickThrough
                // A null, empty or unparsable click-through only logs a warning, so nothing is
                // opened, tracked or sent.
                if (mediaClickThrough.isNullOrEmpty()) {
                    logW("No click through url present")
                    return
                }
                val url = runCatching {
                    Uri.parse(mediaClickThrough)
                }.getOrNull()
                if (url == null) {
                    logW("Malformed click through url: $mediaClickThrough")
                    return
                }
                // The tracker, the Clicked event and the OM click follow only after handleUrl has
                // been called with the parsed URI.
                UriActionHandler.handleUrl(activity, url, rendererSettings.useInlineInstall)
                tracker.onVideoClicked()
                vastEventReceiver.send(VastEvent.Clicked)
                omController?.clickMediaAdEvent()
            }

            VIDEO_CLOSED -> {
                tracker.onVideoClosed()
                // Closing ends the OM session through finish, after the close is tracked.
                omController?.finish()
            }

            VIDEO_END_CARD_SHOW -> {
                tracker.onEndCardShown()
            }

            VIDEO_END_CARD_CLICK -> {
                // An end-card click sends Clicked to the receiver like a video click, but raises
                // no OM click event.
                vastEventReceiver.send(VastEvent.Clicked)
                tracker.onEndCardClicked()
            }

            VIDEO_END_CARD_CLOSE -> {
                tracker.onEndCardClosed()
            }

            // A playback error is tracked and reported as ShowFailed; the state is left unchanged.
            VIDEO_ERROR -> {
                tracker.onVideoError()
                vastEventReceiver.send(
                    VastEvent.ShowFailed(
                        RendererError(RendererErrorCode.SHOW_FAILED, "VIDEO_ERROR")
                    )
                )
            }
        }
    }

    /**
     * Tear down the inventory item
     */
    fun cleanup() {
        log("cleanup")
        // Resets the state and the completion guard before tearing down the player view.
        _state.value = INITIALIZED
        isCompletedSent.set(false)
        rendererView.cleanup()
    }

    private fun friendlyObstructions(): Map<View, FriendlyObstructionPurpose> {
        // Adds the close button to the player's own obstructions. With map plus, the CLOSE_AD
        // entry replaces any entry the player gave for the same view.
        return rendererView.getFriendlyObstructions() +
                closeButtonView?.let { mapOf(Pair(it, FriendlyObstructionPurpose.CLOSE_AD)) }.orEmpty()
    }

    private fun showEndCard(closeIfNotAvailable: Boolean) {
        // Launched on Dispatchers.Main, because the end card is loaded into the player view.
        scope.launch(Dispatchers.Main) {
            // Outcomes: end card shown moves to SHOWING_END_CARD; none after a skip moves to DONE;
            // none after completion keeps the current state.
            if (showEndCardIfAvailable()) {
                _state.value = SHOWING_END_CARD
            } else if (closeIfNotAvailable) {
                _state.value = DONE
            }
        }
    }

    private suspend fun showEndCardIfAvailable(): Boolean {
        // Returns false when no end-card HTML is ready or the view returns no WebView; otherwise
        // OM is pointed at the WebView as its main ad view.
        val endCardHtml = endCardController.endCardHtml ?: return false
        val webView = rendererView.loadEndCard(endCardHtml) ?: return false
        omController?.updateMainAdView(webView)
        return true
    }

    private fun log(msg: String) {
        RLog.d(RLog.Tag.VAST, "[VastController] $msg")
    }

    private fun logW(msg: String) {
        RLog.w(RLog.Tag.VAST, "[VastController] $msg")
    }

    /**
     * Within this file, VIDEO_PRELOADED is written as State.VIDEO_PRELOADED, because the
     * VastVideoEvent star import brings in a value with the same name.
     */
    enum class State {
        INITIALIZED,
        VIDEO_PRELOADING,
        VIDEO_PRELOADED,
        VIDEO_SHOWING,
        SHOWING_END_CARD,
        DONE,
    }
}
