package com.elvelin.inventory.navidad.a11.telemetry.config

/** Supplies telemetry public-key material from remote config. */
interface A11TelemetryPublicKeyProvider {
    /**
     * Null when the config value is absent or blank; otherwise the Base64-decoded PEM text.
     */
    fun configuredPem(): String?

    fun configuredKeyId(): String?
}
