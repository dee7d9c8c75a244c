/*
 * Keeps one MarkerImpl per name, so equal names yield the same Marker instance.
 */
package com.elvelin.felis.base.logger

import java.util.concurrent.ConcurrentHashMap

object MarkerFactory {
    private val instances = ConcurrentHashMap<String, Marker>()

    @JvmStatic
    fun getMarker(name: String): Marker {
        val existingMarker = instances[name]
        if(existingMarker != null) {
            return existingMarker
        } else {
            val newMarker = MarkerImpl(name)
            // If a concurrent call stored a marker first, putIfAbsent returns it and that shared
            // instance is returned instead.
            val oldInstance = instances.putIfAbsent(name, newMarker)
            return oldInstance ?: newMarker
        }
    }
}
