/*
 * Runs callables and runnables as coroutines in the injected scope, and reports success, timeout
 * or failure to an optional callback. Sequential tasks go into an unbounded channel that a single
 * collector, started in init, drains one task at a time in send order. Main-thread tasks launch on
 * the injected main dispatcher, and the two ensure methods compare the current thread with the
 * main looper's thread.
 */
package com.elvelin.inventory.navidad.core.common

import android.os.Looper
import com.elvelin.inventory.api.errors.SelectionCode
import com.elvelin.inventory.api.errors.SiriusError
import com.elvelin.inventory.navidad.di.annotation.DefaultCoroutineScope
import com.elvelin.inventory.navidad.di.annotation.MainImmediateCoroutineDispatcher
import com.elvelin.inventory.navidad.logging.logger
import java.util.concurrent.Callable
import javax.inject.Inject
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.async
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.runInterruptible
import kotlinx.coroutines.withTimeout

/**
 * [TaskExecutorService] using Kotlin Coroutines for scheduling tasks,
 * orchestrated with the injected [scope].
 */
class CoroutinesTaskExecutor @Inject constructor(
    @param:DefaultCoroutineScope
    override val scope: CoroutineScope,
    @param:MainImmediateCoroutineDispatcher private val mainDispatcher: CoroutineDispatcher,
) : TaskExecutorService {

    /**
     * Tasks with support for [CoroutinesTaskExecutor.executeTaskSequentially]
     */
    private val sequentialChannel: Channel<Runnable> = Channel(Channel.UNLIMITED)

    init {
        scope.launch {
            sequentialChannel.receiveAsFlow().collect {
                // The collector awaits each task before it takes the next, so sequential tasks
                // never overlap. runCatching stops a throwing task from ending the collector,
                // which would leave later tasks unrun.
                scope.async { runCatching { it.run() } }.await().onFailure { throwable ->
                    logger().error("Sequential task failed", throwable)
                }
            }
        }
    }

    override fun <T> executeTask(
        callable: Callable<T>,
        callback: TaskExecutorCallback<T>?,
        timeoutMillis: Long?,
        context: TaskExecutorServiceContext?,
    ) {
        scope.launch {
            // Every throwable from the call is captured here, including the timeout thrown by
            // withTimeout, so the callback receives exactly one outcome.
            val result = runCatching { callWithTimeout(callable, timeoutMillis) }
            result.onSuccess { value -> callback?.onComplete(value, context) }
            result.onFailure { throwable ->
                if (throwable is TimeoutCancellationException) {
                    callback?.onTimeout(context)
                } else {
                    callback?.onFailure(
                        throwable,
                        context,
                        SiriusError(
                            code = SelectionCode.RTB_UNKNOWN,
                            throwable = throwable,
                        ),
                    )
                }
            }
        }
    }

    /**
     * @param timeoutMs - Timeout for the call, or null to call without one
     * @throws TimeoutCancellationException when there was no result within [timeoutMs]
     */
    private suspend fun <T> callWithTimeout(
        callable: Callable<T>,
        timeoutMs: Long?,
    ): T = when (timeoutMs) {
        // With no timeout the callable runs directly. With one, runInterruptible lets the expiring
        // timeout interrupt a blocking call. For example, with timeoutMs 500 and a call blocking 2
        // s, the call is interrupted at about 500 ms and onTimeout fires.
        null -> callable.call()
        else -> withTimeout(timeoutMs) { runInterruptible { callable.call() } }
    }

    /**
     * The Runnable is wrapped as a Unit-returning callable with no callback, so its result and any
     * failure are discarded.
     */
    override fun executeTask(runnable: Runnable) =
        executeTask({ runnable.run() }, null, null, null)

    override fun executeTaskSequentially(runnable: Runnable) {
        // trySend on an unlimited channel fails only if the channel is closed.
        sequentialChannel.trySend(runnable).exceptionOrNull()?.let {
            logger().error("Failed to schedule sequential task", it)
        }
    }

    override fun executeTaskOnMainThread(runnable: Runnable) {
        scope.launch(mainDispatcher) { runnable.run() }
    }

    /**
     * check throws IllegalStateException with the given message when the condition is false.
     */
    override fun ensureMainThread() = check(isMainThread()) { "Not running on UI thread" }

    override fun ensureNotOnMainThread() = check(!isMainThread()) { "Running on UI thread" }

    private fun isMainThread(): Boolean = Looper.getMainLooper().isCurrentThread

}
