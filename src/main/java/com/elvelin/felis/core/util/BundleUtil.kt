/*
 * Reads a typed Parcelable from a Bundle, using the class-checked getter on API 33 and later and
 * the deprecated untyped one before that.
 */
package com.elvelin.felis.core.util

import android.os.Build
import android.os.Bundle
import android.os.Parcelable

inline fun <reified T : Parcelable> Bundle.getParcelableCompat(name: String): T? {
    return if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
        @Suppress("DEPRECATION")
        getParcelable(name)
    } else {
        getParcelable(name, T::class.java)
    }
}
