/*
 * Keeps per-key string metadata for the storage cache in a map mirrored to a binary file in the
 * cache directory. The map is filled from that file on first use, which happens inside get or
 * remove on the injected dispatcher. Reads and removals run under one mutex. Each removal rewrites
 * the whole file through a temporary file that is then renamed over the real one.
 */
package com.elvelin.felis.core.networking.cache

import com.elvelin.felis.core.di.annotation.StorageCacheDir
import com.elvelin.felis.core.di.annotation.StorageCoroutineDispatcher
import dagger.Lazy
import java.io.BufferedInputStream
import java.io.BufferedOutputStream
import java.io.DataInputStream
import java.io.DataOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.util.HashMap
import java.util.concurrent.ConcurrentHashMap
import javax.inject.Inject
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

class StorageCacheMetadata @Inject constructor(
    @StorageCacheDir private val dir: Lazy<File>,
    @StorageCoroutineDispatcher val dispatcher: CoroutineDispatcher
) {
    private val tempFile: File
        get() = File(dir.get(), "$METADATA_FILENAME.temp")
    private val file: File
        get() = File(dir.get(), METADATA_FILENAME)
    /**
     * Loaded once on first access; a missing file leaves the map empty, while an unreadable one
     * makes the first get or remove throw.
     */
    private val data: ConcurrentHashMap<String, Map<String, String>> by lazy {
        ConcurrentHashMap<String, Map<String, String>>().apply {
            if (file.exists()) {
                putAll(load())
            }
        }
    }
    private val mutex = Mutex()

    @Throws(IOException::class, SecurityException::class)
    suspend fun get(key: String): Map<String, String>? = withContext(dispatcher) {
        mutex.withLock {
            data[key]
        }
    }

    @Throws(IOException::class, SecurityException::class)
    suspend fun save(key: String, metadata: Map<String, String>?) = withContext(dispatcher) {
        // Currently a no-op: the metadata is not stored.
    }

    @Throws(IOException::class, SecurityException::class)
    suspend fun remove(key: String) = withContext(dispatcher) {
        mutex.withLock {
            data.remove(key)
            save()
        }
    }

    @Throws(IOException::class)
    private fun save() {
        // The layout is a version short, then an entry count, then for each key its UTF string,
        // its pair count and its UTF key and value strings. For example, one key "a" mapping to
        // {"k": "v"} takes 2+4+3+4+3+3 = 19 bytes.
        DataOutputStream(BufferedOutputStream(FileOutputStream(tempFile))).use { stream ->
            stream.writeShort(METADATA_FILE_VERSION)
            stream.writeInt(data.size)
            data.forEach { (key, map) ->
                stream.writeUTF(key)
                stream.writeInt(map.size)
                map.forEach { mapEntry ->
                    stream.writeUTF(mapEntry.key)
                    stream.writeUTF(mapEntry.value)
                }
            }
        }
        // Writing to the temp file first means a write that fails partway leaves the existing file
        // untouched.
        if (!tempFile.renameTo(file)) {
            throw IOException("Renaming temp file failed")
        }
    }

    @Throws(IOException::class)
    private fun load(): Map<String, Map<String, String>> {
        val metadata = HashMap<String, Map<String, String>>()
        DataInputStream(BufferedInputStream(FileInputStream(file))).use { stream ->
            stream.readShort() // file version
            val size = stream.readInt()
            // Reads fields in the same order that save writes them, so a short or malformed file
            // throws instead of returning partial data.
            for (i in 0 until size) {
                val map = HashMap<String, String>()
                val key = stream.readUTF()
                val mapSize = stream.readInt()
                for (j in 0 until mapSize) {
                    map[stream.readUTF()] = stream.readUTF()
                }
                metadata[key] = map
            }
        }
        return metadata
    }

    companion object {
        const val METADATA_FILENAME = "StorageCacheMetadata"
        private const val METADATA_FILE_VERSION = 1
    }
}
