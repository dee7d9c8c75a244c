package com.elvelin.inventory.navidad.a11.telemetry.delivery

/**
 * Sends lifecycle events fire-and-forget: no queue, no retry.
 */
interface LifecycleTelemetryDispatcher {
    /**
     * The unencrypted body defaults to empty and is passed to the sender alongside the JWE body.
     */
    fun dispatch(jweBody: String, unencryptedBody: String = "")
}
