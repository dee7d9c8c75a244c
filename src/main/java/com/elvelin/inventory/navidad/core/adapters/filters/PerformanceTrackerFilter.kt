/*
 * Wraps an AdapterFilter and delegates every member to it, timing isFiltered calls only during a
 * collection window. State lives in the companion object, so all wrappers share one start time,
 * one measurement map keyed by filter type name, and one reported flag. The first call after the
 * window closes sends each filter's count and rounded average in milliseconds, once for all
 * instances; later calls only delegate.
 */
package com.elvelin.inventory.navidad.core.adapters.filters

import com.elvelin.felis.core.performance.PerformanceTracker
import com.elvelin.felis.core.util.TimeUtil
import com.elvelin.inventory.navidad.core.adapters.filters.context.AdapterFilterContext
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicLong
import kotlin.math.roundToLong
import kotlin.time.Duration
import kotlin.time.Duration.Companion.milliseconds
import kotlin.time.Duration.Companion.seconds
import kotlin.time.DurationUnit
import kotlin.time.TimeSource

/**
 * A decorator class that tracks the call count and average execution time for each AdapterFilter
 * during an initial collection period. Once that period has elapsed, the collected values are
 * reported once.
 */
internal class PerformanceTrackerFilter(
    private val adapter: AdapterFilter,
    private val performanceTracker: PerformanceTracker
) : AdapterFilter by adapter {

    override fun isFiltered(adapterFilterContext: AdapterFilterContext): Boolean {
        val monotonicTimeMS: Duration = TimeUtil.elapsedRealtime().milliseconds

        // A call is timed only if no report has been sent and at most 30 s have passed since the
        // shared startTime; a call at 30 s is timed, and one after that reports.
        if (!reported.get() && monotonicTimeMS - startTime <= COLLECT_TIME_MS) {
            val markStart = TimeSource.Monotonic.markNow()
            val filterResult = adapter.isFiltered(adapterFilterContext)
            val executionTime = markStart.elapsedNow()

            recordMeasurement(adapter.adapterFilterType.name, executionTime)

            return filterResult

        } else {
            // This runs on every call after the window, but the compareAndSet inside lets only the
            // first one send the report.
            reportEvent(performanceTracker)

            return adapter.isFiltered(adapterFilterContext)
        }
    }

    private fun recordMeasurement(filterName: String, execTime: Duration) {
        val measurement = measurements.getOrPut(filterName) { Pair(AtomicInteger(0), AtomicLong(0L)) }

        val controlValue = measurement.first
        val averageTime = measurement.second;

        // Locking on the AtomicLong keeps the count increment and the average update together, so
        // two threads cannot both read the same old average for one filter.
        synchronized(averageTime) {
            val oldSize = controlValue.incrementAndGet()
            val oldAverage = averageTime.toDouble()
            val newValDouble = execTime.toDouble(DurationUnit.MILLISECONDS)
            // Running mean: if the average is 2 ms after 3 calls, a 6 ms call gives 2 + (6 - 2) /
            // 4 = 3 ms.
            val newAverage = oldAverage + ((newValDouble - oldAverage) / oldSize)
            averageTime.set(newAverage.roundToLong())
        }
    }

    internal companion object {
        private val COLLECT_TIME_MS = 30.seconds
        private val startTime = TimeUtil.elapsedRealtime().milliseconds
        private val measurements: ConcurrentHashMap<String, Pair<AtomicInteger, AtomicLong>> = ConcurrentHashMap()
        private val reported = AtomicBoolean(false)

        private fun reportEvent(performanceTracker: PerformanceTracker) {
            if (reported.compareAndSet(false, true)) {
                measurements.forEach { entry ->
                    performanceTracker.reportTracking(
                        "Filter[${entry.key}]Count",
                        entry.value.first.get().toLong()
                    )

                    performanceTracker.reportTracking(
                        "Filter[${entry.key}]Avg",
                        entry.value.second.get()
                    )
                }
            }
        }
    }
}
