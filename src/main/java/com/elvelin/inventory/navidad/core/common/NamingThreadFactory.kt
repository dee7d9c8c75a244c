/*
 * Wraps another ThreadFactory: it lets that factory create each thread, then renames the thread
 * with a fixed prefix, the given name and a running number.
 */
package com.elvelin.inventory.navidad.core.common

import java.util.Locale
import java.util.concurrent.ThreadFactory
import java.util.concurrent.atomic.AtomicLong

/**
 * Decorates a thread factory and sets custom naming convention to new threads.
 */
internal class NamingThreadFactory(
    name: String,
    private val backingThreadFactory: ThreadFactory,
) : ThreadFactory {

    private val nameFormat: String = "navidad-$name-%d"
    private val count = AtomicLong()

    override fun newThread(runnable: Runnable): Thread =
        backingThreadFactory.newThread(runnable).also {
            // getAndIncrement gives each call a distinct number starting at 0, even under
            // concurrency. For example, name "io" yields navidad-io-0, then navidad-io-1.
            val name = nameFormat.format(Locale.ROOT, count.getAndIncrement())
            it.name = name
        }

}
