/*
 * Caches a lazily computed value that can be reset and read as a property delegate; invalidate()
 * drops the cached value so the next read runs the initializer again.
 */
package com.elvelin.felis.core.util

import kotlin.reflect.KProperty

internal class MutableLazy<T> (private val initializer: () -> T) {

    /**
     * Sentinel for no cached value, so a cached null stays distinct from unset.
     */
    private object UninitializedValue

    private val lock: Any = Any()

    @Volatile
    private var _value: Any? = UninitializedValue

    val value: T get() {
        val _v1: Any? = _value
        if (_v1 != UninitializedValue) {
            @Suppress("UNCHECKED_CAST")
            return (_v1 as T)
        }

        // Rechecks under the lock so that concurrent first readers run the initializer once.
        return synchronized(lock = lock) {
            val _v2: Any? = _value
            if (_v2 != UninitializedValue) {
                @Suppress("UNCHECKED_CAST")
                (_v2 as T)
            } else {
                val initialized: T = initializer()
                _value = initialized
                initialized
            }
        }
    }

    fun invalidate() {
        if (_value == UninitializedValue) return
        else synchronized(lock = lock) { _value = UninitializedValue }
    }

    operator fun getValue(thisRef: Any?, property: KProperty<*>): T = value
}
