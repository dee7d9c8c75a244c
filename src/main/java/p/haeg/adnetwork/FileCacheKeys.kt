/*
 * Groups a cached file's name with its two preference keys.
 */
package p.haeg.adnetwork

class FileCacheKeys(
    val fileNameToCache: String,
    val lastCachingTimePrefKey: String,
    val existencePrefKey: String
)
