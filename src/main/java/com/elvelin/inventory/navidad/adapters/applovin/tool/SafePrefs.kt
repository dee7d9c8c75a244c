package com.elvelin.inventory.navidad.adapters.applovin.tool

import android.content.SharedPreferences

/**
 * Reads [key] as a Boolean, returning [default] if the stored value is missing or is of a
 * different type, where a plain `getBoolean` would throw a [ClassCastException].
 */
internal fun SharedPreferences.getBooleanSafe(key: String, default: Boolean): Boolean = try {
    // A value stored under this key as another type (say a String) makes getBoolean throw; this
    // returns the default instead.
    getBoolean(key, default)
} catch (_: ClassCastException) {
    default
}
