/*
 * Runs a block on a file stream while holding a whole-file lock, shared for reading and exclusive
 * for writing, and releases it even if the block throws.
 */
package com.elvelin.felis.core.util

import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.InputStream
import java.io.OutputStream
import java.nio.channels.FileLock

inline fun <T> FileInputStream.lockPerProcess(
    delegate: InputStream.() -> T,
): T {
    var lock: FileLock? = null
    try {
        lock = channel.lock(0, Long.MAX_VALUE, true)
        return delegate(this)
    } finally {
        // Release errors are swallowed so they don't replace the block's result or exception.
        runCatching { lock?.release() }
    }
}

inline fun <T> FileOutputStream.lockPerProcess(
    delegate: OutputStream.() -> T,
): T {
    var lock: FileLock? = null
    try {
        lock = channel.lock()
        return delegate(this)
    } finally {
        runCatching { lock?.release() }
    }
}
