/*
 * Measures time across several start/stop runs and calls back once a time limit passes. Counted
 * time is kept in _elapsedTime, and updateElapsedTime adds in the run since startTime. start()
 * schedules a TimerTask on this instance's own Timer thread, and stop() cancels it while keeping
 * the time counted so far.
 */
package com.elvelin.inventory.navidad.core.display.stopwatch

import com.elvelin.inventory.navidad.logging.logger
import java.util.Timer
import java.util.TimerTask
import java.util.concurrent.atomic.AtomicInteger

class StopWatchTimer(
    private val stopWatchTimerCallback: StopWatchTimerCallback,
    timerThreadName: String
) {
    private val timer: Timer = Timer(timerThreadName + "-" + serialNumber())
    private var timerTask: TimerTask? = null
    @Volatile
    private var isRunning = false
    private var startTime: Long = 0
    private var _elapsedTime: Long = 0

    @Synchronized
    fun start(timeLimit: Long, clearTimer: Boolean) {
        stop()
        if (clearTimer) {
            clear()
        }

        //we do not need to start the timer,
        //but still need to notify subscribers
        if (timeLimit <= 0) {
            // Runs on the caller's thread while the instance lock is held.
            stopWatchTimerCallback.timeLimitReached(isTimerThread = false)

            return
        }

        if (!isRunning) {
            isRunning = true
            startTime = System.currentTimeMillis()
            // The delay is the full timeLimit; time counted before this start is not subtracted.
            startTimer(timeLimit)
        }
    }

    @Synchronized
    fun stop() {
        timerTask?.cancel()
        if (isRunning) {
            updateElapsedTime()
            isRunning = false
        }
    }

    @Synchronized
    fun clear() {
        _elapsedTime = 0
        startTime = System.currentTimeMillis()
        isRunning = false
    }

    @set:Synchronized
    @get:Synchronized
    var elapsedTime: Long
        get() {
            updateElapsedTime()
            logger().debug("Timer elapsed time $_elapsedTime milliseconds")
            return _elapsedTime
        }
        set(newElapsedTime) {
            // Cancels any pending task, so the callback will not fire, and the new value replaces
            // all counted time.
            stop()
            _elapsedTime = newElapsedTime
            startTime = System.currentTimeMillis()
        }

    @Synchronized
    fun startTimer(timeLimit: Long) {
        val timerTask: TimerTask = object : TimerTask() {

            override fun run() {
                // Runs on the timer thread: it counts the last run before clearing isRunning and
                // calling back.
                updateElapsedTime()

                isRunning = false
                stopWatchTimerCallback.timeLimitReached(isTimerThread = true)
            }
        }

        this.timerTask = timerTask
        timer.schedule(timerTask, timeLimit)
    }

    /**
     * Example: a limit of 5000 with 1200 ms elapsed gives 3800; the result goes negative once the
     * limit has passed.
     */
    fun calculateRemainingTimeMillis(timeLimitMillis: Long): Long {
        return timeLimitMillis - elapsedTime
    }

    @Synchronized
    private fun updateElapsedTime() {
        if (isRunning) {
            // Example: with startTime 1000, now 1500 and _elapsedTime 200, the result is 700, and
            // startTime moves to 1500 so that span is not counted twice.
            _elapsedTime += (System.currentTimeMillis() - startTime)
            startTime = System.currentTimeMillis()
        }
    }

    companion object {
        private val nextSerialNumber = AtomicInteger(0)//might wrap around

        private fun serialNumber(): Int {
            return nextSerialNumber.getAndIncrement()
        }
    }
}
