/*
 * Declares a suspending, string-valued persistent cache whose operations may fail with I/O or
 * security errors. Entries expose a creation time and string metadata, and read their body on
 * request. Put can mark an entry to be kept forever.
 */
package com.elvelin.felis.core.networking.cache

import java.io.IOException

interface StorageCache {
    @Throws(IOException::class, SecurityException::class)
    suspend fun get(key: String): Entry?

    @Throws(IOException::class, SecurityException::class)
    suspend fun put(
        key: String,
        value: String,
        keepForever: Boolean = false,
        metadata: Map<String, String>? = null
    )

    @Throws(IOException::class, SecurityException::class)
    suspend fun remove(key: String)

    interface Entry {
        val createdTime: Long
        val metadata: Map<String, String>?

        @Throws(IOException::class, SecurityException::class)
        suspend fun read(): String?
    }
}
