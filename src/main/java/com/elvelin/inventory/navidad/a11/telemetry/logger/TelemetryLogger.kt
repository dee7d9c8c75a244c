/*
 * Adds a Timber.Forest extension that returns the tree internal() gives for the telemetry tag.
 */
package com.elvelin.inventory.navidad.a11.telemetry.logger

import com.elvelin.felis.base.logger.internal

import timber.log.Timber

private const val LoggerTelemetryTag = "telemetry"

val Timber.Forest.internalTelemetry: Timber.Tree
    get() = internal(LoggerTelemetryTag)
