/*
 * Deprecated accessor that returns the single logger named "sirius", which LoggerFactory caches
 * across calls.
 */
@file:JvmName("LoggerUtilsKt")

package com.elvelin.felis.base.utils

import com.elvelin.felis.base.logger.Logger
import com.elvelin.felis.base.logger.LoggerFactory

@Deprecated("Use Timber.client(). or Timber.internal(). instead")
fun logger(): Logger {
    return LoggerFactory.getLogger("sirius")
}
