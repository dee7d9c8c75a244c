package com.elvelin.inventory.navidad.a11.telemetry.delivery

/**
 * Retries init and failure events with backoff.
 */
interface TelemetryDeliveryQueue {
  /**
   * A second call while an init delivery is in flight is ignored, keeping the first body.
   */
  fun enqueueInit(jweBody: String, unencryptedBody: String = "")
  fun enqueueFailure(jweBody: String, unencryptedBody: String = "")
  fun reset()
}
