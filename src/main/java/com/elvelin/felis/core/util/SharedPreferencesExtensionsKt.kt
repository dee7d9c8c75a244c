package com.elvelin.felis.core.util

import android.content.SharedPreferences
import com.elvelin.felis.base.logger.internal
import timber.log.Timber

/**
 * Null-safe SharedPreferences read — prevents ClassCastException when stored type
 * differs from requested type (e.g., Int stored, read as String).
 * Logs the mismatch and returns the default value instead of crashing.
 */
fun SharedPreferences.getStringSafe(key: String, default: String?): String? = safePrefRead(key) { getString(key, default) } ?: default

/**
 * Null from the helper means a type mismatch, so the default is returned.
 */
fun SharedPreferences.getBooleanSafe(key: String, default: Boolean): Boolean = safePrefRead(key) { getBoolean(key, default) } ?: default

fun SharedPreferences.getIntSafe(key: String, default: Int): Int = safePrefRead(key) { getInt(key, default) } ?: default

fun SharedPreferences.getLongSafe(key: String, default: Long): Long = safePrefRead(key) { getLong(key, default) } ?: default

fun SharedPreferences.getFloatSafe(key: String, default: Float): Float = safePrefRead(key) { getFloat(key, default) } ?: default

// ____________________________________________________________________________________________

private inline fun <T> safePrefRead(key: String, read: () -> T): T? {
    // Only ClassCastException is caught; any other exception still reaches the caller.
    return try {
        read()
    } catch (e: ClassCastException) {
        Timber.internal("SafePrefs").e(e, "Type mismatch reading pref '$key', using default")
        null
    }
}
