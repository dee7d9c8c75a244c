/*
 * Wraps a coroutine dispatcher as an ExecutorService so OkHttp's Dispatcher, which takes one, can
 * run calls on it. The submit and invoke methods inherited from AbstractExecutorService all end in
 * execute.
 */
package com.elvelin.inventory.renderer.utils.networking

import java.util.concurrent.AbstractExecutorService
import java.util.concurrent.Executor
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.asExecutor

class DispatcherExecutorService(
    dispatcher: CoroutineDispatcher,
) : AbstractExecutorService() {

    private val executor: Executor = dispatcher.asExecutor()

    override fun execute(command: Runnable?) = executor.execute(command)

    /**
     * The dispatcher's lifetime is not owned here: shutting down or awaiting termination always
     * throws, and both status checks always report false.
     */
    override fun shutdown() {
        throw IllegalStateException("shutdown() is not supported")
    }

    override fun shutdownNow(): MutableList<Runnable> {
        throw IllegalStateException("shutdownNow() is not supported")
    }

    override fun awaitTermination(timeout: Long, unit: TimeUnit): Boolean {
        throw IllegalStateException("awaitTermination() is not supported")
    }

    override fun isShutdown(): Boolean = false

    override fun isTerminated(): Boolean = false
}
