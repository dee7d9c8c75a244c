@file:JvmName("YoLogKt")

package com.elvelin.inventory.navidad.core.yieldoptimizer

import java.util.Locale
import kotlin.time.Duration
import kotlin.time.DurationUnit

/** Whole seconds, e.g. "10s"; "null" for null. */
internal fun Duration?.toLogString(): String =
    this?.let { "${it.inWholeSeconds}s" } ?: "null"

/**
 * Seconds with millisecond precision, e.g. "0.500s"; "null" for null.
 * The locale is pinned to US so the decimal separator is always a dot.
 */
internal fun Duration?.toPreciseLogString(): String =
    this?.let { String.format(Locale.US, "%.3fs", it.toDouble(DurationUnit.SECONDS)) } ?: "null"
