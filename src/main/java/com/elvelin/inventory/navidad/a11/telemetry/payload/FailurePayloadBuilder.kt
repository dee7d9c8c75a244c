package com.elvelin.inventory.navidad.a11.telemetry.payload

/** Builder for creating failure event payloads. */
interface FailurePayloadBuilder {
  /**
   * Returns the serialized JSON; errorMessage is included only when detailedDataEnabled is true.
   */
  fun build(errorMessage: String?, detailedDataEnabled: Boolean): String
}
