/*
 * Adapts a coroutine dispatcher to the ExecutorService interface. Tasks submitted through
 * AbstractExecutorService end up in execute and run on the dispatcher, while the lifecycle methods
 * either throw or report that the service is still running.
 */
package com.elvelin.felis.core.util

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.asExecutor
import java.util.concurrent.AbstractExecutorService
import java.util.concurrent.TimeUnit

class DispatcherExecutorService(
    dispatcher: CoroutineDispatcher,
) : AbstractExecutorService() {
    private val executor = dispatcher.asExecutor()

    override fun execute(command: Runnable) {
        executor.execute(command)
    }

    override fun shutdown() = throw IllegalStateException("shutdown() is not supported")
    override fun shutdownNow(): MutableList<Runnable> = throw IllegalStateException("shutdownNow() is not supported")
    /**
     * Reports false every time, since shutdown can never succeed.
     */
    override fun isShutdown() = false
    override fun isTerminated() = false
    override fun awaitTermination(timeout: Long, unit: TimeUnit): Boolean =
        throw IllegalStateException("awaitTermination() is not supported")
}
