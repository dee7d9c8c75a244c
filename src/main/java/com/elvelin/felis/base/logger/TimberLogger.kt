package com.elvelin.felis.base.logger

import timber.log.Timber

/**
 * The name never ends in "/c", so these entries never reach ClientTree's client callback.
 */
internal class TimberLogger(val name: String) : Logger {
    /**
     * Logs the given [msg] message with the debug level.
     *
     * @param[msg] the message to be logged
     */
    override fun debug(msg: String) {
        // The tag is set right before each call because Timber consumes it after one log.
        Timber.tag(name).d(msg)
    }

    override fun debug(msg: String, throwable: Throwable?) {
        // The throwable may be null here; debug and info accept it, while warn and error require
        // one.
        Timber.tag(name).d(throwable, msg)
    }

    override fun debug(marker: Marker, msg: String) {
        Timber.tag(name).d(prependMarker(marker, msg))
    }

    override fun debug(marker: Marker, msg: String, throwable: Throwable?) {
        Timber.tag(name).d(throwable, prependMarker(marker, msg))
    }

    /**
     * Logs the given [msg] message with the info level.
     *
     * @param[msg] the message to be logged
     */
    override fun info(msg: String) {
        Timber.tag(name).i(msg)
    }

    override fun info(msg: String, throwable: Throwable?) {
        Timber.tag(name).i(throwable, msg)
    }

    override fun info(marker: Marker, msg: String) {
        Timber.tag(name).i(prependMarker(marker, msg))
    }

    override fun info(marker: Marker, msg: String, throwable: Throwable?) {
        Timber.tag(name).i(throwable, prependMarker(marker, msg))
    }

    /**
     * Logs the given [msg] message with the warn level.
     *
     * @param[msg] the message to be logged
     */
    override fun warn(msg: String) {
        Timber.tag(name).w(msg)
    }

    override fun warn(msg: String, throwable: Throwable) {
        Timber.tag(name).w(throwable, msg)
    }

    override fun warn(marker: Marker, msg: String) {
        Timber.tag(name).w(prependMarker(marker, msg))
    }

    override fun warn(marker: Marker, msg: String, throwable: Throwable) {
        Timber.tag(name).w(throwable, prependMarker(marker, msg))
    }

    /**
     * Logs the given [msg] message with the error level.
     *
     * @param[msg] the message to be logged
     */
    override fun error(msg: String) {
        Timber.tag(name).e(msg)
    }

    override fun error(msg: String, throwable: Throwable) {
        Timber.tag(name).e(throwable, msg)
    }

    override fun error(marker: Marker, msg: String) {
        Timber.tag(name).e(prependMarker(marker, msg))
    }

    override fun error(marker: Marker, msg: String, throwable: Throwable) {
        Timber.tag(name).e(throwable, prependMarker(marker, msg))
    }

    private fun prependMarker(marker: Marker, msg: String): String {
        // For example, marker "net" and message "timeout" give "net: timeout".
        return "${marker.name}: $msg"
    }
}
