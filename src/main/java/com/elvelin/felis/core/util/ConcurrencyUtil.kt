/*
 * Checks whether the caller is on the main thread, builds fixed-size coroutine dispatchers with
 * named threads, and times suspending calls with debug logs before and after.
 */
package com.elvelin.felis.core.util

import android.os.Looper
import com.elvelin.felis.base.logger.Marker
import com.elvelin.felis.base.utils.logger
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.asCoroutineDispatcher
import java.util.concurrent.Executors

object ConcurrencyUtil {
    /**
     * True only when the current thread is the one bound to the main Looper.
     */
    fun isMainThread() = Looper.getMainLooper().isCurrentThread
    fun ensureMainThread() = check(isMainThread()) { "Must be called on main thread" }
    fun ensureBackgroundThread() = check(!isMainThread()) { "Must be called on a background thread" }

    /**
     * The pool has exactly numberOfThreads threads, made by the default factory and wrapped by
     * NamingThreadFactory with the given name.
     */
    internal fun createDispatcher(name: String, numberOfThreads: Int): CoroutineDispatcher {
        return Executors.newFixedThreadPool(
            numberOfThreads,
            NamingThreadFactory(name, Executors.defaultThreadFactory())
        )
            .asCoroutineDispatcher()
    }

    internal suspend fun logExecutionTime(marker: Marker, name: String, call: suspend () -> Unit) {
        logger().debug(marker, "Waiting for $name...")
        // Elapsed time is wall-clock milliseconds, and the finish log is skipped if call throws,
        // because nothing wraps it in try/finally.
        val start = System.currentTimeMillis()
        call()
        val totalTime = System.currentTimeMillis() - start
        logger().debug(marker, "Waiting for $name finished, total waiting time: $totalTime ms")
    }
}
