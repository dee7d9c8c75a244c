/*
 * Maps each ad type to its LogMarkers marker, and every type without its own case falls back to
 * COMMON.
 */
@file:JvmName("LogMarkersKt")

package com.elvelin.inventory.navidad.logging

import com.elvelin.felis.base.logger.Marker
import com.elvelin.inventory.api.core.AdTypes

/**
 * Returns the shared Marker held by the enum entry, not a new one.
 */
val AdTypes.logMarker: Marker
  get() = when(this){
    AdTypes.BANNER -> LogMarkers.BANNER.marker
    AdTypes.NATIVE -> LogMarkers.NATIVE.marker
    AdTypes.MREC -> LogMarkers.MREC.marker
    AdTypes.REWARDED -> LogMarkers.REWARDED.marker
    AdTypes.INTERSTITIAL -> LogMarkers.INTERSTITIAL.marker
    AdTypes.SPLASH -> LogMarkers.SPLASH.marker
    else -> LogMarkers.COMMON.marker
  }
