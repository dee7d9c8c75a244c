package com.elvelin.felis.core.performance

/**
 * Measures the duration of work and reports the results.
 */
interface PerformanceTracker {

    /**
     * Start tracking the given span.
     *
     * @param span Tracker tag, this is easier to put in a variable instead of keeping a
     * hardcoded string everywhere!
     */
    fun startTracking(span: String)

    /**
     * Stop tracking the given span.
     *
     * @param span Tracker tag, this is easier to put in a variable instead of keeping a
     * hardcoded string everywhere!
     */
    fun stopTracking(span: String)

    /**
     * Check the tracking started or not.
     *
     * @param span Tracker tag, this is easier to put in a variable instead of keeping a
     * hardcoded string everywhere!
     * @return Stating the tracking started or not
     */
    fun isTrackingStarted(span: String): Boolean

    /**
     * Report a measured duration for the given span.
     *
     * @param span Tracker tag, this is easier to put in a variable instead of keeping a
     * hardcoded string everywhere!
     * @param duration Measured time that the tracker took.
     */
    fun reportTracking(span: String, duration: Long)

    /**
     * Track the execution of a block under the given span.
     *
     * @param span Tracker tag, this is easier to put in a variable instead of keeping a
     * hardcoded string everywhere!
     * @param block The block you want to track the execution time of.
     */
    fun <T> track(span: String, block: () -> T): T

    /**
     * Track the execution of a suspending block under the given span.
     *
     * @param span Tracker tag, this is easier to put in a variable instead of keeping a
     * hardcoded string everywhere!
     * @param block The suspendable block you want to track the execution time of.
     */
    suspend fun <T> trackAsync(span: String, block: suspend () -> T): T
}
