package com.elvelin.inventory.navidad.a11.telemetry

/**
 *
 * Orchestrates the telemetry pipeline: takes trigger events (init, failure)
 * and drives payload building, encryption, and delivery enqueuing.
 * The init job waits for a usable config state before building its payload.
 * A failure event is reported at most once until reset.
 *
 */
interface A11TelemetryService {
    /**
     * Restarts the pipeline: any earlier init, failure or queued work is dropped first.
     */
    fun onSdkInit()

    /**
     * Only the first call after a reset produces an event.
     */
    fun reportFailure(errorMessage: String?)

    fun reset()
}
