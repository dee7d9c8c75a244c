/*
 * Keeps one TimberLogger per name, so repeated calls with the same name return the same instance.
 */
package com.elvelin.felis.base.logger

import java.util.concurrent.ConcurrentHashMap

object LoggerFactory {
    private val instances = ConcurrentHashMap<String, Logger>()

    @JvmStatic
    fun getLogger(name: String): Logger {
        val existingLogger = instances[name]
        if(existingLogger != null) {
            return existingLogger
        } else {
            val newLogger = TimberLogger(name)
            // putIfAbsent settles races: if another thread stored a logger first, that logger is
            // returned and newLogger is dropped.
            val oldInstance = instances.putIfAbsent(name, newLogger)
            return oldInstance ?: newLogger
        }
    }
}
