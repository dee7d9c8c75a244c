package com.elvelin.sirius.api

/** Host-supplied log sink. */
interface Logger {
    /** Receives a log message with its priority. */
    fun log(priority: Int, message: String)
}
