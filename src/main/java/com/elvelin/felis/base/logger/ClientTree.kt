/*
 * Timber tree that passes only client-channel entries to the onLogEntry callback and drops every
 * other entry.
 */
package com.elvelin.felis.base.logger

import android.util.Log
import timber.log.Timber

internal class ClientTree(
    private val onLogEntry: (priority: Int, message: String) -> Unit
) : Timber.Tree() {
    override fun log(priority: Int, tag: String?, message: String, t: Throwable?) {
        if(tag?.endsWith("/c") == true) {
            // For tag a11/network/c, the message becomes "[a11/network] msg". When t is set, its
            // stack trace follows on a new line.
            var tag = tag.removeSuffix("/c")
            if(t != null) {
                onLogEntry(priority, "[$tag] $message\n${Log.getStackTraceString(t)}")
            } else {
                onLogEntry(priority, "[$tag] $message")
            }
        }
    }
}
