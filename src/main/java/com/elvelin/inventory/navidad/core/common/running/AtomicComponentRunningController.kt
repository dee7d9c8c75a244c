/*
 * Keeps a running flag in an AtomicBoolean. getAndSetRunning swaps the flag and returns the old
 * value in one atomic step, so if two callers set true, only one sees false.
 */
package com.elvelin.inventory.navidad.core.common.running

import java.util.concurrent.atomic.AtomicBoolean

import javax.inject.Inject

class AtomicComponentRunningController @Inject constructor() : ComponentRunningController {
    private val running = AtomicBoolean(false)

    override var isRunning: Boolean
        get() = running.get()
        set(value) {
            running.set(value)
        }

    override fun getAndSetRunning(running: Boolean): Boolean {
        return this.running.getAndSet(running)
    }
}
