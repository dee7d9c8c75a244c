/*
 * Fans every log call out to externally registered Logger instances; with none registered, a
 * message goes nowhere rather than to Logcat.
 */
package com.elvelin.inventory.renderer.utils.logger

import android.util.Log
import com.elvelin.inventory.renderer.api.Logger
import java.util.concurrent.CopyOnWriteArraySet

internal object RendererLogger {
    /**
     * Copy-on-write, so loggers can be added or removed from any thread while another thread
     * iterates; adding an equal logger twice keeps a single entry.
     */
    private val loggers = CopyOnWriteArraySet<Logger>()

    fun hasLoggers() = loggers.isNotEmpty()

    fun addLogger(logger: Logger) {
        loggers.add(logger)
    }

    fun removeLogger(logger: Logger) {
        loggers.remove(logger)
    }

    fun v(tag: String, message: String, throwable: Throwable? = null) = log(Log.VERBOSE, tag, message, throwable)
    fun d(tag: String, message: String, throwable: Throwable? = null) = log(Log.DEBUG, tag, message, throwable)
    fun i(tag: String, message: String, throwable: Throwable? = null) = log(Log.INFO, tag, message, throwable)
    fun w(tag: String, message: String, throwable: Throwable? = null) = log(Log.WARN, tag, message, throwable)
    fun e(tag: String, message: String, throwable: Throwable? = null) = log(Log.ERROR, tag, message, throwable)

    private fun log(priority: Int, tag: String, message: String, throwable: Throwable?) {
        loggers.forEach {
            // A logger that throws is skipped silently, so it neither stops the loggers after it
            // nor reaches the caller.
            runCatching { it.log(priority, tag, message) }
        }
    }
}
