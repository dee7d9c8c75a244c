package com.elvelin.inventory.navidad.a11.telemetry.config

/**
 * Resolves the base URL for the telemetry collector service (e.g., by replacing parts of the config host).
 */
interface A11TelemetryBaseUrlResolver {
    /**
     * Returns null when neither config nor discovery yields a usable collector URL.
     */
    fun resolve(): String?
}
