package com.elvelin.felis.core.util

/**
 *  Practical helper function for cases
 *  in which the list is shared between multiple threads.
 */
fun <T> MutableList<T>.addSynchronized(item: T, onlyUniqueValues: Boolean = true) {
    // The list itself is the lock, so every helper here shares one monitor with any caller
    // synchronizing on it.
    synchronized(lock = this) {
        // With onlyUniqueValues true, an item already present is skipped, so duplicates are never
        // added.
        if (!onlyUniqueValues || !contains(element = item)) add(element = item)
    }
}

// ____________________________________________________________________________

/**
 *  Practical helper function for cases
 *  in which the list is shared between multiple threads.
 */
fun <T> MutableList<T>.removeSynchronized(item: T) {
    // Removes only the first matching element; later duplicates stay in the list.
    synchronized(lock = this) { remove(element = item) }
}

// ____________________________________________________________________________

/**
 *  Practical helper function for cases
 *  in which the list is shared between multiple threads.
 */
fun <T> MutableList<T>.removeIfSynchronized(filter: (T) -> Boolean) {
    return synchronized(lock = this) {
        val iter = iterator()
        while (iter.hasNext()) {
            // Removal goes through the iterator, which avoids a ConcurrentModificationException
            // while filtering.
            if (filter(iter.next())) iter.remove()
        }
    }
}

// ____________________________________________________________________________

/**
 *  Practical helper function for cases
 *  in which the list is shared between multiple threads.
 *
 *  Example:
 *  ```kotlin
 *  val muList = mutableListOf(5, 2, 9)
 *  muList.forEachSynchronized { number: Int ->
 *      println(number)
 *
 *      // You can safely edit the list within this scope
 *      // without fear of getting a ConcurrentModificationException
 *      if (number < 5) muList.add(number + 1)
 *  }
 *  ```
 *
 *  @see [MutableList.removeIfSynchronized]
 */
fun <T> List<T>.forEachSynchronized(call: (T) -> Unit) {
    // Iterates over a copy, so [call] may modify the list
    val clone: List<T> = synchronized(lock = this) { ArrayList(/* c = */ this) }
    // The callback runs outside the lock, so it sees a snapshot and later changes to the list are
    // not reflected.
    clone.forEach(action = call)
}

// ____________________________________________________________________________

/**
 *  Practical helper function for cases
 *  in which the list is shared between multiple threads.
 */
fun <T> MutableList<T>.replaceSynchronized(items: List<T>) {
    synchronized(lock = this) {
        // Clear and addAll run under one lock, so other synchronized readers never see a
        // half-replaced list.
        clear()
        addAll(/* elements = */ items)
    }
}

// ____________________________________________________________________________

/**
 *  Practical helper function for cases
 *  in which the list is shared between multiple threads.
 *
 *  ### Example:
 *  ```kotlin
 *  val list = listOf(100, 200, 300, 400, 500)
 *  var match = list.findSynchronized { it > 120 } // 200
 *  ```
 */
inline fun <T> List<T>.findSynchronized(predicate: (T) -> Boolean): T? {
    // The predicate runs while the lock is held, so it must not block or wait on another thread
    // using this list.
    return synchronized(lock = this) {
        for (element: T in /* iterator = */ this) {
            if (predicate(element)) return@synchronized element
        }
        // Returns null when nothing matches or the list is empty.
        null
    }
}
