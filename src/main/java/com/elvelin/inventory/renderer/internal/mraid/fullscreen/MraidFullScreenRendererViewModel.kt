/*
 * Drives a fullscreen MRAID ad screen for a session looked up by id, exposing settings, the ad
 * view and flows for the close button, the skip dialog and finishing. The screen feeds lifecycle
 * and button events into onEvent, which pauses or resumes the view and the hook scheduler, or
 * finishes. Finishing releases the session and reports Closed through its receiver.
 */
package com.elvelin.inventory.renderer.internal.mraid.fullscreen

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.elvelin.inventory.renderer.api.RenderingOrientation
import com.elvelin.inventory.renderer.internal.mraid.events.MraidEvent
import com.elvelin.inventory.renderer.utils.PlaybackHook
import com.elvelin.inventory.renderer.utils.PlaybackProgressHookScheduler
import com.elvelin.inventory.renderer.utils.logger.RLog
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

internal class MraidFullScreenRendererViewModel(
    sessionId: String?,
) : ViewModel() {

    /**
     * A null id leaves the session null, and most session-dependent steps below then do nothing.
     */
    private val session = sessionId?.let { sessionId ->
        MraidFullscreenAdSessionRegistry.get(sessionId)
    }

    /**
     * A missing isIgnoreSafeArea falls back to true; for example, a session with an orientation
     * but no safe-area value gives UiSettings(true, orientation).
     */
    val settings: UiSettings = when (val settings = session?.settings) {
        null -> UiSettings()

        else -> UiSettings(
            isIgnoreSafeArea = settings.isIgnoreSafeArea ?: true,
            targetOrientation = settings.orientation
        )
    }

    val mraidWebView = session?.view

    /**
     * Started and paused by the foreground, background and skip-dialog events below; its single
     * hook, given showCloseButtonAfter as its duration, turns the close button on.
     */
    private val playbackHookScheduler = PlaybackProgressHookScheduler(
        scope = viewModelScope,
        hooks = *arrayOf(
            PlaybackHook(
                durationMs = session?.settings?.showCloseButtonAfter?.inWholeMilliseconds,
            ) {
                _showCloseButton.value = true
            }
        )
    )

    private val _showCloseButton = MutableStateFlow(false)
    val isCloseEnabled: StateFlow<Boolean> = _showCloseButton.asStateFlow()

    private val _showSkipDialog = MutableStateFlow(false)
    val showSkipDialog: StateFlow<Boolean> = _showSkipDialog.asStateFlow()

    /**
     * Without a session this is already true, so the screen can finish at once; otherwise it
     * follows the session's isReleased flow.
     */
    val finishActivity: StateFlow<Boolean> = session?.isReleased ?: MutableStateFlow(true)

    /**
     * Set only by the first reward; after that, a close click finishes without the skip dialog.
     */
    private var isCompleted: Boolean = false

    init {
        session?.onCloseRequest = {
            onEvent(event = Event.OnCloseButtonClicked)
        }
    }

    /**
     * Cleans up and releases the session when the screen goes away for good, and drops it from the
     * registry by id.
     */
    override fun onCleared() {
        session?.view?.cleanup()
        session?.release()
        session?.let { session ->
            MraidFullscreenAdSessionRegistry.remove(session.id)
        }
    }

    fun onEvent(event: Event) {
        log(event.toString())

        when (event) {
            Event.OnForeground -> {
                // While the skip dialog is up, returning to the foreground keeps the ad paused;
                // OnSkipCanceled resumes it.
                if (_showSkipDialog.value) return

                val session = session ?: return
                session.view.onResume()
                playbackHookScheduler.onPlay()
            }

            Event.OnBackground -> {
                val session = session ?: return
                session.view.onPause()
                playbackHookScheduler.onPause()
            }

            Event.OnRewardReceived -> {
                if (session == null) return

                if (!isCompleted) {
                    isCompleted = true
                    _showCloseButton.value = true
                }
            }

            Event.OnCloseButtonClicked -> {
                val session = session ?: return
                // With the skip dialog enabled and no reward yet, the dialog is shown; once a
                // reward has arrived, or with the dialog disabled, the ad finishes.
                if (session.settings.isSkipDialogEnabled && !isCompleted) {
                    _showSkipDialog.value = true
                } else {
                    finish()
                }
            }

            Event.OnSkipDialogShown -> {
                val session = session ?: return
                session.view.onPause()
                playbackHookScheduler.onPause()
            }

            Event.OnSkipConfirmed -> {
                finish()
            }

            Event.OnSkipCanceled -> {
                _showSkipDialog.value = false

                val session = session ?: return
                session.view.onResume()
                playbackHookScheduler.onPlay()
            }

            // An open skip dialog is only hidden, and back is ignored while the close button is
            // hidden; after that, a completed ad with back press enabled finishes, and otherwise
            // the skip dialog opens if enabled or the ad finishes.
            Event.OnBackPressed -> {
                val session = session ?: return
                if (_showSkipDialog.value) {
                    _showSkipDialog.value = false
                } else if (_showCloseButton.value) {
                    if (session.settings.backPressEnabled && isCompleted) {
                        finish()
                    } else {
                        if (session.settings.isSkipDialogEnabled) {
                            _showSkipDialog.value = true
                        } else {
                            finish()
                        }
                    }
                }
            }
        }
    }

    private fun finish() {
        val session = session ?: return
        session.view.cleanup()
        session.release()
        // Closed is sent after release, so the listener sees the session already released.
        session.receiver.send(MraidEvent.Closed)
    }

    private fun log(msg: String) {
        RLog.v(RLog.Tag.MRAID, "[MraidFullScreenRendererViewModel] $msg")
    }

    sealed interface Event {
        data object OnForeground : Event
        data object OnBackground : Event

        // show fullscreen close button (not skipdialog)
        data object OnRewardReceived : Event
        data object OnCloseButtonClicked : Event

        // close or hide skip dialog on cancel
        data object OnSkipDialogShown : Event
        data object OnSkipConfirmed : Event
        data object OnSkipCanceled : Event

        // close skipdialog or fullscreen
        data object OnBackPressed : Event
    }

    data class UiSettings(
        val isIgnoreSafeArea: Boolean = true,
        val targetOrientation: RenderingOrientation? = null,
    )
}
