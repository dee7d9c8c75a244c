/*
 * Declares the two steps that turn a LifecycleEvent into a sendable payload: building it, then
 * serializing it to JSON.
 */
package com.elvelin.inventory.navidad.a11.telemetry.lifecycle

import com.elvelin.inventory.navidad.a11.telemetry.payload.LifecycleEventPayload

/** Builds a fully-populated [LifecycleEventPayload] from a [LifecycleEvent]. */
interface LifecyclePayloadBuilder {
    fun build(event: LifecycleEvent, detailedDataEnabled: Boolean): LifecycleEventPayload
    fun toJson(payload: LifecycleEventPayload): String
}
