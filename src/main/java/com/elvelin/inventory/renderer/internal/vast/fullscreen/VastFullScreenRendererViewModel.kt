/*
 * Runs a full-screen VAST ad screen from a session fetched from VastFullscreenAdSessionRegistry by
 * id. Construction derives UI settings and a playback hook that shows the close button after the
 * configured delay. Init starts two collectors on the controller: one reacts to video events and
 * one finishes the screen on the DONE state. UI callbacks arrive through onEvent, which pauses or
 * resumes the hook scheduler and toggles the skip dialog. finish and onCleared both clean up and
 * release the session, but only onCleared removes it from the registry.
 */
package com.elvelin.inventory.renderer.internal.vast.fullscreen

import android.view.View
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.elvelin.inventory.renderer.api.RenderingOrientation
import com.elvelin.inventory.renderer.internal.vast.controller.VastController
import com.elvelin.inventory.renderer.internal.vast.events.VastEvent
import com.elvelin.inventory.renderer.internal.vast.player.events.VastVideoEvent
import com.elvelin.inventory.renderer.utils.PlaybackHook
import com.elvelin.inventory.renderer.utils.PlaybackProgressHookScheduler
import com.elvelin.inventory.renderer.utils.logger.RLog
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch

internal class VastFullScreenRendererViewModel(sessionId: String?) : ViewModel() {

    /**
     * Null when sessionId is null or the registry holds no entry for it; every handler below then
     * returns early or does nothing.
     */
    private val session = sessionId?.let { VastFullscreenAdSessionRegistry.get(it) }

    /**
     * A missing isIgnoreSafeArea counts as true; without a session both fields take the UiSettings
     * defaults, true and no orientation.
     */
    val settings = session?.settings?.let {
        UiSettings(
            isIgnoreSafeArea = it.isIgnoreSafeArea ?: true,
            targetOrientation = it.orientation
        )
    } ?: UiSettings()

    /**
     * The single hook's delay is showCloseButtonAfter in whole milliseconds, so 5 seconds becomes
     * 5000; it is null when there is no session or no delay set.
     */
    private val playbackHookScheduler = PlaybackProgressHookScheduler(
        viewModelScope,
        *arrayOf(
            PlaybackHook(session?.settings?.showCloseButtonAfter?.inWholeMilliseconds) {
                // The lambda reads _showCloseButton only when it fires, which is after the field
                // below has been initialized.
                _showCloseButton.value = true
            }
        )
    )

    /**
     * Set only on VIDEO_COMPLETED; it stops a close click from opening the skip dialog and lets
     * back press finish directly.
     */
    private var isCompleted = false
    private val _showCloseButton = MutableStateFlow(false)
    private val isCloseEnabledFlow = _showCloseButton.asStateFlow()

    private val _showSkipDialog = MutableStateFlow(false)
    val showSkipDialog = _showSkipDialog.asStateFlow()

    /**
     * Without a session this is a flow already holding true, so the screen is told to finish at
     * once.
     */
    val finishActivity: StateFlow<Boolean> = session?.isReleased() ?: MutableStateFlow(true)

    init {
        viewModelScope.launch {
            session?.controller?.events?.collectLatest { event ->
                when (event) {
                    // Completion also marks the ad as done, so a later close click finishes
                    // instead of asking through the skip dialog.
                    VastVideoEvent.VIDEO_COMPLETED -> {
                        _showCloseButton.value = true
                        isCompleted = true
                    }
                    VastVideoEvent.VIDEO_ERROR -> finish()
                    else -> Unit
                }
            }
        }

        viewModelScope.launch {
            session?.controller?.state?.collectLatest { state ->
                when (state) {
                    // Only DONE acts; the other states are listed so that the when covers every
                    // state.
                    VastController.State.INITIALIZED,
                    VastController.State.VIDEO_PRELOADING,
                    VastController.State.VIDEO_PRELOADED,
                    VastController.State.VIDEO_SHOWING,
                    VastController.State.SHOWING_END_CARD -> Unit

                    VastController.State.DONE -> finish()
                }
            }
        }
    }

    /**
     * finish may already have cleaned up and released the session, so these calls can run a second
     * time; registry removal happens only here.
     */
    override fun onCleared() {
        session?.controller?.cleanup()
        session?.release()
        session?.let { VastFullscreenAdSessionRegistry.remove(it.id) }
    }

    fun isCloseEnabled() = isCloseEnabledFlow

    fun onCloseButtonLayout(view: View?) {
        session?.controller?.closeButtonView = view
    }

    fun getControllerContent(): View? = session?.controller?.showContent()

    fun onEvent(event: Event) {
        log("$event")
        when (event) {
            Event.OnForeground -> {
                // Hooks stay paused while the dialog is up; OnSkipCanceled resumes them instead.
                if (_showSkipDialog.value) {
                    // skip if skip dialog is shown
                    return
                }
                if (session == null) {
                    return
                }
                playbackHookScheduler.onPlay()
            }

            Event.OnBackground -> {
                if (session == null) {
                    return
                }
                playbackHookScheduler.onPause()
            }

            Event.OnCloseButtonClicked -> {
                val session = session ?: return
                // While the video is still playing, ask via the skip dialog instead of closing the ad
                if (session.controller.state.value == VastController.State.VIDEO_SHOWING &&
                    !isCompleted &&
                    session.settings.isSkipDialogEnabled
                ) {
                    _showSkipDialog.value = true
                } else {
                    finish()
                }
            }

            Event.OnSkipDialogShown -> {
                val session = session ?: return
                // Pause the ad and the playback hooks when the skip dialog is shown
                session.controller.rendererView.onPause()
                playbackHookScheduler.onPause()
            }

            Event.OnSkipConfirmed -> {
                // The dialog is hidden even when there is no session.
                _showSkipDialog.value = false
                val session = session ?: return
                // Report the skip to the controller
                session.controller.onVideoEvent(VastVideoEvent.VIDEO_SKIPPED)
            }

            Event.OnSkipCanceled -> {
                _showSkipDialog.value = false
                val session = session ?: return
                // Resume ad and playback hooks when skip is canceled
                session.controller.rendererView.onResume()
                playbackHookScheduler.onPlay()
            }

            Event.OnBackPressed -> {
                if (session == null) {
                    return
                }
                if (_showSkipDialog.value) {
                    // Dismiss the skip dialog on back press
                    _showSkipDialog.value = false
                    return
                }
                // If the close button is not yet visible, ignore back press
                if (!_showCloseButton.value) {
                    return
                }

                // Example: back enabled and video completed finishes at once; with the close
                // button shown but the video not completed, the dialog opens if enabled, otherwise
                // the screen finishes.
                val shouldFinish =  session!!.settings.backPressEnabled && isCompleted
                if (shouldFinish) {
                    finish()
                    return
                }

                if (session!!.settings.isSkipDialogEnabled) {
                    // Show skip dialog on back press if enabled
                    _showSkipDialog.value = true
                } else {
                    finish()
                }
            }
        }
    }

    private fun finish() {
        val session = session ?: return
        // The controller hears VIDEO_CLOSED before the receiver gets Closed, and cleanup and
        // release run only after both notifications.
        session.controller.onVideoEvent(VastVideoEvent.VIDEO_CLOSED)
        session.receiver.send(VastEvent.Closed)
        session.controller.cleanup()
        session.release()
    }

    /**
     * Default values match the fallback used when there is no session.
     */
    data class UiSettings(
        val isIgnoreSafeArea: Boolean = true,
        val targetOrientation: RenderingOrientation? = null,
    )

    /**
     * Each case is handled by one branch of onEvent; OnSkipDialogShown is what pauses playback
     * once the dialog is shown.
     */
    sealed interface Event {
        data object OnCloseButtonClicked : Event
        data object OnSkipConfirmed : Event
        data object OnSkipCanceled : Event
        data object OnSkipDialogShown : Event
        data object OnForeground : Event
        data object OnBackground : Event
        data object OnBackPressed : Event
    }

    /**
     * Verbose log under the VAST tag, prefixed with the class name.
     */
    private fun log(msg: String) {
        RLog.v(RLog.Tag.VAST, "[VastFullScreenRendererViewModel] $msg")
    }
}
