package com.elvelin.inventory.navidad.a11.telemetry.identity

/**
 * Per-install identity for telemetry. Both values survive app restarts on the same device.
 */
interface A11TelemetryInstanceProvider {
    /**
     * The stable, per-install identifier for this device.
     * Lazily generated on first access and reused across launches.
     */
    val instanceId: String

    /**
     * The monotonic sequence number for the next telemetry event from this install; starts
     * at 1 for the first call on a fresh install. It increments once per event and persists
     * across app restarts.
     */
    fun nextSequenceNumber(): Long
}
