/*
 * Lists failure reasons; each is written as its annotated JSON name.
 */
package com.elvelin.inventory.navidad.a11.telemetry.payload

import com.squareup.moshi.Json

enum class FailReason {
  @Json(name = "bad-request") BAD_REQUEST,
}
