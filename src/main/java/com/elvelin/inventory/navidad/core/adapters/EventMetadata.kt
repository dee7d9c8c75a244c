/*
 * Holds an optional error code and message for an event.
 */
package com.elvelin.inventory.navidad.core.adapters

data class EventMetadata (
  val errorCode: String?,
  val errorMessage: String?
)
