/*
 * Maps each event kind to a path, for example INIT to /v2/events/init.
 */
package com.elvelin.inventory.navidad.a11.telemetry.delivery

private const val EVENTS_BASE = "/v2/events"

internal enum class TelemetryEndpoint(eventName: String) {
  INIT("init"),
  FAILURE("failure"),
  LIFECYCLE("lifecycle");

  val path = "$EVENTS_BASE/$eventName"
}
