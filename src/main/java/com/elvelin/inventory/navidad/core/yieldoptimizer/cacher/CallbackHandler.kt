package com.elvelin.inventory.navidad.core.yieldoptimizer.cacher

import com.elvelin.inventory.navidad.core.adapters.AdAdapter
import com.elvelin.inventory.navidad.core.events.types.AdInfo
import com.elvelin.inventory.navidad.core.yieldoptimizer.YoLog
import com.elvelin.inventory.navidad.core.yieldoptimizer.toLogString
import kotlin.time.Duration
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.SendChannel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Owns the public-callback lifecycle of one in-flight load: the [AdLoadCallback]
 * registration, the notification-timeout timer, and the dispatch of the outcome on
 * [mainDispatcher].
 *
 * The pending check and timer cancel run synchronously on the caller thread; only the
 * public callback itself is hopped onto [mainDispatcher].
 */
internal class CallbackHandler(
    private val scope: CoroutineScope,
    private val mainDispatcher: CoroutineDispatcher,
    /** Worker channel the notification timer posts [CacherMessage.NotificationTimeoutExpired] to. */
    private val workerChannel: SendChannel<CacherMessage>,
    /** Prefix for logs (empty when none is given). */
    private val logId: String = ""
) {

    /**
     * True while a registered callback has not yet been dispatched or cancelled.
     */
    var isPending = false
        private set

    private var callback: AdLoadCallback? = null
    private var timerJob: Job? = null

    /** Registers [callback] for the in-flight load and (re)starts the notification timer. */
    fun start(callback: AdLoadCallback, notificationTimeout: Duration?) {
        // Cancelling first means a restarted load never leaves an earlier timer able to post a
        // stale timeout for this one.
        cancelTimer()
        this.callback = callback
        isPending = true
        if (notificationTimeout != null) {
            logInternal("startCallbackTimer: $logId, timeout=${notificationTimeout.toLogString()}")
            // With a null timeout no timer runs, so the callback stays pending until a dispatch or
            // cancel.
            timerJob = scope.launch {
                delay(notificationTimeout)
                logInternal("handleCallbackTimerExpiry: $logId")
                // The timer only posts to the worker channel; it never dispatches the callback
                // itself, so expiry is handled in order with other worker messages.
                workerChannel.send(CacherMessage.NotificationTimeoutExpired)
            }
        }
    }

    /** Dispatches `onAdLoaded` for the in-flight load; later calls for the same load are dropped. */
    fun dispatchLoaded(adInfo: AdInfo, adapter: AdAdapter) {
        // Guards against a second outcome for the same load: after one dispatch or a cancel, later
        // results are dropped.
        if (!isPending) return
        val cb = callback ?: return
        logInternal("dispatchLoaded: $logId")
        // Pending is cleared and the timer cancelled before the hop to the main dispatcher, so a
        // timer firing meanwhile cannot count this load as still pending.
        isPending = false
        cancelTimer()
        // The callback is captured in cb so a later cancel() clearing the field does not affect a
        // dispatch already launched.
        scope.launch(mainDispatcher) { cb.onAdLoaded(adInfo, adapter) }
    }

    /** Dispatches `onAdLoadFailed` for the in-flight load. */
    fun dispatchFailed(error: A11AdLoadError) {
        if (!isPending) return
        val cb = callback ?: return
        logInternal("dispatchFailed: $logId, error=$error")
        isPending = false
        cancelTimer()
        scope.launch(mainDispatcher) { cb.onAdLoadFailed(error) }
    }

    /**
     * Drops the callback and cancels the timer WITHOUT dispatching.
     */
    fun cancel() {
        // Unlike the dispatch methods this clears the callback too, so a new start() is needed
        // before anything can be dispatched.
        cancelTimer()
        isPending = false
        callback = null
    }

    private fun cancelTimer() {
        timerJob?.cancel()
        timerJob = null
    }

    private fun logInternal(log: String) {
        YoLog.d(LOG_COMPONENT, log)
    }

    private companion object {
        const val LOG_COMPONENT = "CallbackHandler"
    }
}
