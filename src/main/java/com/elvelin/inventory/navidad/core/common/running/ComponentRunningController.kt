package com.elvelin.inventory.navidad.core.common.running

interface ComponentRunningController {
    /**
     * Whether the component is running.
     */
    var isRunning: Boolean

    /**
     * Sets a value and returns the previous one.
     */
    fun getAndSetRunning(running: Boolean): Boolean
}
