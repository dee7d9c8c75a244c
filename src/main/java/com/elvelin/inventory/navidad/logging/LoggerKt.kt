/*
 * Deprecated helper that asks LoggerFactory for the logger with a fixed name on every call.
 */
@file:JvmName("LoggerKt")

package com.elvelin.inventory.navidad.logging

import com.elvelin.felis.base.logger.Logger
import com.elvelin.felis.base.logger.LoggerFactory

@Deprecated("Use Timber.client(). or Timber.internal(). instead")
fun logger(): Logger = LoggerFactory.getLogger("sirius")
