/*
 * Keeps one factory-built value per Activity in a concurrent map, and asks doOnDestroyed, on the
 * UI thread, to remove that Activity's entry.
 */
package com.elvelin.felis.core.util

import android.app.Activity
import java.util.concurrent.ConcurrentHashMap

class ActivityCache<T> {
    private val cache = ConcurrentHashMap<Activity, Entry<T>>()

    fun get(activity: Activity, factory: () -> T): T {
        var entry = cache[activity]
        if (entry == null) {
            entry = Entry(factory())
            activity.runOnUiThread {
                activity.doOnDestroyed { cache.remove(activity) }
            }
            // If another thread stored an entry first, that entry wins and the one just built is
            // discarded.
            entry = cache.putIfAbsent(activity, entry) ?: entry
        }
        return entry.value
    }

    private class Entry<T>(val value: T)
}
