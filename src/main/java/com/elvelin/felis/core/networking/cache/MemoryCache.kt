/*
 * Declares a keyed cache whose entries carry data, a creation timestamp and optional metadata.
 */
package com.elvelin.felis.core.networking.cache

interface MemoryCache {
    operator fun <T> get(key: String): Entry<T>?
    fun <T> put(key: String, value: Entry<T>)
    fun remove(key: String)

    data class Entry<T>(
        val data: T,
        val createdTime: Long,
        val metadata: Map<String, Any>? = null
    )
}
