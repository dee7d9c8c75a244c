/*
 * Holds the display state of one ad unit; setAndGet applies a requested transition and returns the
 * new state.
 */
package com.elvelin.inventory.navidad.core.common.running

import com.elvelin.inventory.api.core.AdUnits

interface DisplayStateController {
  val adUnit: AdUnits

  fun setAndGet(newState: ContainerDisplayStates): ContainerDisplayStates

  val isDisplaying: Boolean
}
