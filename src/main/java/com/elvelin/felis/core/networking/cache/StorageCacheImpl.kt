/*
 * Stores string values as files in one directory, each named by a SHA-1 hash of its key, with
 * per-entry metadata kept in StorageCacheMetadata and total size bounded by evicting the oldest
 * files. Each file name gets its own Mutex from mutex(), so get, put, remove and EntryImpl.read on
 * the same key never overlap, while lruMapLock guards the ordered name set and currentSize. put
 * writes a temp file, saves metadata and renames the temp file into place, then starts
 * removeStaleCache in scope. All public operations run in scope's coroutine context.
 */
package com.elvelin.felis.core.networking.cache

import com.elvelin.felis.base.utils.logger
import com.elvelin.felis.core.di.annotation.StorageCacheDir
import com.elvelin.felis.core.di.annotation.StorageCoroutineScope
import com.elvelin.felis.core.util.lockPerProcess
import com.elvelin.felis.core.util.toSha1Hash
import dagger.Lazy
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

/**
 * Maximum storage size for cache is [maxSize] bytes.
 * Each entry is saved into a different file with metadata saved in a separate metadata storage.
 */
class StorageCacheImpl @Inject constructor(
    @StorageCacheDir private val dir: Lazy<File>,
    private val storageMetadata: StorageCacheMetadata,
    @StorageCoroutineScope private val scope: CoroutineScope,
    private val maxSize: Long = 20 * 1024 * 1024
) : StorageCache {
    /**
     * Grows by every file's length while lruMap first loads, and is otherwise changed only under
     * lruMapLock.
     */
    private var currentSize = 0L // cached value of sum of byte lengths of all stored cache (fast access)

    override suspend fun get(key: String): StorageCache.Entry? = withContext(scope.coroutineContext) {
        val hashKey = key.hash()

        mutex(hashKey).withLock {
            val file = hashKey.file()

            // Only the file's last-modified time and metadata are taken here; the content is read
            // later through EntryImpl.read.
            if (file.exists()) EntryImpl(key, file.lastModified(), storageMetadata.get(hashKey))
            else null
        }
    }

    override suspend fun put(key: String, value: String, keepForever: Boolean, metadata: Map<String, String>?) {
        withContext(scope.coroutineContext) {
            val hashKey = key.hash()

            mutex(hashKey).withLock {
                // The value is written to a separate temp file and renamed over the real file
                // afterwards, so the real file is replaced in one step rather than being rewritten
                // in place.
                val tempFile = hashKey.tempFile()
                FileOutputStream(tempFile).lockPerProcess {
                    bufferedWriter().use { writer -> writer.write(value) }
                }

                val file = hashKey.file()

                lruMapLock.withLock {
                    // The old length is subtracted before replacing, so an overwritten key is not
                    // counted twice; the later add puts the name at the end of the set, marking it
                    // newest.
                    if (lruMap.remove(file.name)) currentSize -= file.length()
                }

                saveMetadata(hashKey, keepForever, metadata)

                if (tempFile.renameTo(file)) {
                    lruMapLock.withLock {
                        lruMap.add(file.name)
                        currentSize += file.length()
                    }
                } else {
                    // The metadata saved just above is dropped before the error propagates to the
                    // caller.
                    storageMetadata.remove(hashKey)
                    throw IOException("Renaming temp file failed")
                }
            }

            // Eviction runs in its own coroutine after the key mutex is released, and runCatching
            // keeps its failures from reaching put.
            scope.launch {
                kotlin.runCatching {
                    removeStaleCache()
                }
            }
        }
    }

    private suspend fun saveMetadata(
        hashKey: String,
        keepForever: Boolean,
        metadata: Map<String, String>?
    ) {
        if (keepForever) {
            val map = hashMapOf<String, String>()
            metadata?.let { map.putAll(it) }
            // Only the presence of "keep" is checked later, e.g. {"etag":"x"} is saved as
            // {"etag":"x","keep":"true"}.
            map["keep"] = "true"

            storageMetadata.save(hashKey, map)
        } else {
            storageMetadata.save(hashKey, metadata)
        }
    }

    // deletes least recently stored files (except kept ones) until size is no longer above [maxSize]
    internal suspend fun removeStaleCache() {
        val filesToDelete = lruMapLock.withLock {
            // withLock is inline, so this return leaves removeStaleCache itself.
            if (currentSize < maxSize) return

            val retList = mutableListOf<String>()

            var mutableSize = currentSize
            val iterator = lruMap.iterator()

            // With maxSize 20 MiB, currentSize 21 MiB and oldest files of 0.5 MiB (kept), 0.6 MiB
            // and 0.7 MiB: the kept one is skipped, then 20.4 MiB, then 19.7 MiB, and the loop
            // stops.
            while (mutableSize > maxSize && iterator.hasNext()) {
                val next = iterator.next()
                val nextMetadata = storageMetadata.get(next)

                if (nextMetadata?.containsKey("keep") == true) {
                    // keep
                } else {
                    retList.add(next)
                    mutableSize -= next.file().length()
                }
            }

            retList
        }

        // Deletion happens after lruMapLock is released because removeFile takes lruMapLock
        // itself, and a coroutine Mutex is not reentrant.
        filesToDelete.forEach {
            logger().debug("Removing cache for $it, because cache limit exceeded ($currentSize" + "B)")

            removeFile(it)
        }
    }

    override suspend fun remove(key: String) {
        withContext(scope.coroutineContext) {
            // Callers pass the original key, while removeStaleCache passes names that are already
            // hashes.
            removeFile(key.hash())
        }
    }

    private suspend fun removeFile(filename: String) {
        withContext(scope.coroutineContext) {
            mutex(filename).withLock {
                val file = filename.file()

                if (!file.exists()) return@withContext
                // Read before deleting, since a deleted file reports length 0.
                val fileLength = file.length()

                if (file.delete()) {
                    lruMapLock.withLock {
                        lruMap.remove(filename)
                        currentSize -= fileLength
                    }

                    storageMetadata.remove(filename)
                } else {
                    logger().error("Removing cache failed: '$filename'")
                }
            }
        }
    }

    private val locks = hashMapOf<String, Mutex>() // TODO remove mutex when key/file is removed (currently memory leak)

    /**
     * Synchronized because coroutines on any thread share this HashMap; each name maps to one
     * Mutex for the life of this object.
     */
    @Synchronized
    internal fun mutex(name: String): Mutex {
        return locks[name] ?: run {
            val newMutex = Mutex()
            locks[name] = newMutex

            return newMutex
        }
    }

    private val lruMapLock = Mutex()

    // names of stored cache files, oldest first; loading it also counts their total size
    private val lruMap by lazy {
        LinkedHashSet<String>().apply {
            // listFiles gives null when the directory cannot be listed, leaving the set empty.
            dir.get().listFiles()?.apply { sortBy { it.lastModified() } }?.forEach { file ->
                val name = file.name
                // The metadata store file and leftover temp files are not cache entries.
                if (name != "StorageCacheMetadata" && !name.endsWith(".temp")) {
                    currentSize += file.length()
                    add(name)
                }
            }
        }
    }

    inner class EntryImpl(
        private val key: String,
        override val createdTime: Long,
        override val metadata: Map<String, String>?
    ) : StorageCache.Entry {
        override suspend fun read(): String? = withContext(scope.coroutineContext) {
            val hash = key.hash()

            // Holds the same per-key mutex as put, so within this process it never reads a
            // half-replaced file; it gives null if the entry was removed after get.
            mutex(hash).withLock {
                val file = hash.file()

                if (file.exists()) {
                    FileInputStream(file).lockPerProcess {
                        bufferedReader().use { reader -> reader.readText() }
                    }
                } else null
            }
        }
    }

    internal fun String.hash() = toSha1Hash()
    internal fun String.file() = File(dir.get(), this)
    private fun String.tempFile() = File(dir.get(), "$this.temp")
}
