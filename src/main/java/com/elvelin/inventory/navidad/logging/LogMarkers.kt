/*
 * Defines one logger marker per ad category, each built once from a fixed name when the enum
 * loads, with COMMON as the fallback. The deprecated getFor helpers defer to AdTypes.logMarker and
 * give COMMON for null input.
 */
package com.elvelin.inventory.navidad.logging

import com.elvelin.felis.base.logger.Marker
import com.elvelin.felis.base.logger.MarkerFactory
import com.elvelin.inventory.api.core.AdTypes
import com.elvelin.inventory.api.core.AdUnits

enum class LogMarkers(val marker: Marker) {
  COMMON(MarkerFactory.getMarker("COMMON")),
  BANNER(MarkerFactory.getMarker("BANNER")),
  REWARDED(MarkerFactory.getMarker("REWARDED")),
  NATIVE(MarkerFactory.getMarker("NATIVE")),
  MREC(MarkerFactory.getMarker("MREC")),
  INTERSTITIAL(MarkerFactory.getMarker("INTERSTITIAL")),
  SPLASH(MarkerFactory.getMarker("SPLASH")),
  /**
   * Its marker name drops the underscore, and AdTypes.logMarker never returns it.
   */
  AUTO_NEWS(MarkerFactory.getMarker("AUTONEWS"));

  companion object {
    /**
     * A null adUnits, or a null type on it, yields COMMON.
     */
    @Suppress("DEPRECATION")
    @Deprecated("Replace with adUnits.logMarker")
    fun getFor(adUnits: AdUnits?): Marker = adUnits?.type?.logMarker ?: COMMON.marker
    @Deprecated("Replace with adType.logMarker")
    fun getFor(adType: AdTypes?): Marker = adType?.logMarker ?: COMMON.marker
  }
}
