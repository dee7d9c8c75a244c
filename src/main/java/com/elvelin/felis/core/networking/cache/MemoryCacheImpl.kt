/*
 * Keeps entries in an androidx LruCache holding at most MAX_ENTRIES items, evicting the least
 * recently used one first.
 */
package com.elvelin.felis.core.networking.cache

import androidx.collection.LruCache
import javax.inject.Inject

internal class MemoryCacheImpl @Inject constructor() : MemoryCache {
    private val cache = LruCache<String, Any>(MAX_ENTRIES)

    @Suppress("UNCHECKED_CAST")
    override fun <T> get(key: String): MemoryCache.Entry<T>? = cache.get(key) as? MemoryCache.Entry<T>

    override fun <T> put(key: String, value: MemoryCache.Entry<T>) {
        cache.put(key, value)
    }

    override fun remove(key: String) {
        cache.remove(key)
    }
}
