package com.elvelin.inventory.navidad.a11.telemetry.lifecycle

/**
 * Sends [LifecycleEvent]s as encrypted telemetry, filtered and shaped by the
 * remote telemetry config.
 */
interface LifecycleTelemetryService {

    /**
     * Fire-and-forget: returns before any network work, and drops the event silently when config
     * is missing or does not list it.
     */
    fun emit(event: LifecycleEvent)
}
