package com.elvelin.inventory.navidad.a11.telemetry.net

/**
 * Transport for encrypted telemetry payloads.
 */
interface TelemetrySender {

    /**
     * POSTs [jweBody] as JWE to [url].
     *
     * @return `true` if the server answered with a successful (2xx) response,
     *   `false` otherwise.
     */
    suspend fun post(url: String, jweBody: String, unencryptedBody: String = ""): Boolean
}
