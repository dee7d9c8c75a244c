package com.elvelin.inventory.navidad.o7.config

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = false)
enum class AdapterInitType {
  EAGER,
  LAZY;

  /**
   * An unknown or misspelled name never throws and falls back to EAGER, so a typo silently picks
   * eager init.
   */
  companion object {
    /**
     * Converts a string to an AdapterInitType, ignoring case.
     * It defaults to EAGER when the value is null or matches no entry.
     */
    fun fromString(value: String?): AdapterInitType =
      entries.firstOrNull { it.name.equals(value, ignoreCase = true) } ?: EAGER
  }
}
