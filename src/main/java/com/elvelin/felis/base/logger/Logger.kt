package com.elvelin.felis.base.logger

/**
 * Warn and error overloads take a non-null throwable, debug and info a nullable one;
 * implementations must keep these signatures.
 */
interface Logger {
    /**
     * Logs the given [msg] message with the debug level.
     *
     * @param[msg] the message to be logged
     */
    fun debug(msg: String)
    /**
     * Same as debug(msg) but also carries a throwable, which may be null.
     */
    fun debug(msg: String, throwable: Throwable?)
    fun debug(marker: Marker, msg: String)
    /**
     * The marker name is placed in front of the message by the Timber-based implementation.
     */
    fun debug(marker: Marker, msg: String, throwable: Throwable?)

    /**
     * Logs the given [msg] message with the info level.
     *
     * @param[msg] the message to be logged
     */
    fun info(msg: String)
    fun info(msg: String, throwable: Throwable?)
    fun info(marker: Marker, msg: String)
    fun info(marker: Marker, msg: String, throwable: Throwable?)

    /**
     * Logs the given [msg] message with the warn level.
     *
     * @param[msg] the message to be logged
     */
    fun warn(msg: String)
    fun warn(msg: String, throwable: Throwable)
    fun warn(marker: Marker, msg: String)
    fun warn(marker: Marker, msg: String, throwable: Throwable)

    /**
     * Logs the given [msg] message with the error level.
     *
     * @param[msg] the message to be logged
     */
    fun error(msg: String)
    fun error(msg: String, throwable: Throwable)
    fun error(marker: Marker, msg: String)
    fun error(marker: Marker, msg: String, throwable: Throwable)
}
