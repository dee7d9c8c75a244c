package com.elvelin.inventory.navidad.core.common

import java.util.concurrent.Callable

import kotlinx.coroutines.CoroutineScope

/**
 * Main task executor service.
 */
interface TaskExecutorService {
    val scope: CoroutineScope

    /**
     * Runs on the service's own threads with no ordering or result.
     */
    fun executeTask(executeTask: Runnable)

    /**
     * Simply executes the next task if none is running. Not depending on coroutines
     */
    fun executeTaskSequentially(executeTask: Runnable)

    /**
     * Posts to the main thread for work that must touch UI state.
     */
    fun executeTaskOnMainThread(executeTask: Runnable)

    /**
     * Implements a callback which can either time out or return in a supplied Thread-context
     */
    fun <T> executeTask(executeTask: Callable<T>, callback: TaskExecutorCallback<T>?, timeoutMillis: Long?, context: TaskExecutorServiceContext?)

    /**
     * Throws if the current thread is not the Main Thread.
     */
    @Throws(IllegalStateException::class)
    fun ensureMainThread()

    /**
     * Throws if the current thread is the Main Thread.
     */
    @Throws(IllegalStateException::class)
    fun ensureNotOnMainThread()
}
