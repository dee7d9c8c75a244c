package com.elvelin.inventory.navidad.core.display.stopwatch

interface StopWatchTimerCallback {
    /**
     * @param isTimerThread defines if the timer has run and caused the callback invocation or
     * just upfront parameters.
     */
    fun timeLimitReached(isTimerThread: Boolean)
}
