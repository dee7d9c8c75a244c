/*
 * Wraps another thread factory and renames each thread it creates using a shared counter.
 */
package com.elvelin.felis.core.util

import java.util.Locale
import java.util.concurrent.ThreadFactory
import java.util.concurrent.atomic.AtomicLong

/**
 *  Thread Factory-Alternative
 *
 *  Can be used to setup thread-naming for an executor.
 */
internal class NamingThreadFactory(
    name: String,
    private val backingThreadFactory: ThreadFactory
): ThreadFactory {

    private val nameFormat: String = "felis-${name}-%d"
    private val count: AtomicLong = AtomicLong()

    override fun newThread(runnable: Runnable): Thread =
        backingThreadFactory.newThread(runnable).apply {
            // With name "io", threads become felis-io-0, felis-io-1 and so on; Locale.ROOT keeps
            // the digits ASCII.
            this.name = String.format(Locale.ROOT, nameFormat, count.getAndIncrement())
        }
}
