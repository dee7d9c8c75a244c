package com.elvelin.inventory.renderer.internal.vast.om

import android.content.Context

import java.util.MissingResourceException

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * The IAB OM JavaScript SDK, read from `omsdk_v1.js` under `assets/`.
 *
 * The script is loaded once, off the main thread, and cached for the lifetime of the process.
 */
internal object OMScript {
    private const val FILE_NAME = "omsdk_v1.js"

    /**
     * Volatile lets the unsynchronized first read see a script published by another thread.
     */
    @Volatile
    private var cachedScript: String? = null

    /**
     * Returns the OMID JavaScript source; throws if the asset is missing or empty.
     * Safe to call repeatedly — the script is read from assets only on the first call.
     */
    suspend fun getScript(context: Context): String = withContext(Dispatchers.IO) {
        // Double-checked locking: the lock is taken only while the cache is empty, so concurrent
        // first calls read the asset once.
        cachedScript ?: synchronized(this@OMScript) {
            cachedScript ?: loadScript(context.applicationContext).also { cachedScript = it }
        }
    }

    @Throws(MissingResourceException::class)
    private fun loadScript(context: Context): String {
        // An empty asset is treated like a missing one and is never cached, so the next call
        // retries the read.
        return context.assets.open(FILE_NAME).bufferedReader().use { it.readText() }
            .ifEmpty { throw MissingResourceException(FILE_NAME, "assets", FILE_NAME) }
    }
}
