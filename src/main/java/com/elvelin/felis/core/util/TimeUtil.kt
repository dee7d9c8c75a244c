package com.elvelin.felis.core.util

import android.os.SystemClock

/**
 * Monotonic time, for durations and cache ages.
 */
object TimeUtil {
    /**
     * Milliseconds since boot, including deep sleep; not affected by wall-clock changes.
     */
    fun elapsedRealtime(): Long = SystemClock.elapsedRealtime()
}
