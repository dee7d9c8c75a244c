package com.elvelin.inventory.navidad.core.common.running

import com.elvelin.inventory.api.core.AdUnits

import dagger.assisted.Assisted
import dagger.assisted.AssistedFactory
import dagger.assisted.AssistedInject

import timber.log.Timber

/**
 * This [DisplayStateController] handles the [ContainerDisplayStates] for non fullscreen displays (e.g. Banner, Native).
 */
class NonFullscreenContainerDisplayStateController @AssistedInject constructor(
  @Assisted override val adUnit: AdUnits,
) : DisplayStateController {
  /**
   * Show/Hide state of the AdView [ContainerDisplayStates]
   */
  var state = ContainerDisplayStates.HIDE

  /**
   * adUnit comes from the caller at creation, so each ad unit gets its own controller.
   */
  @AssistedFactory
  interface Factory {
    fun create(adUnit: AdUnits): NonFullscreenContainerDisplayStateController
  }

  /**
   *  Moves to the next state for the requested transition and returns it
   */
  @Synchronized
  override fun setAndGet(newState: ContainerDisplayStates): ContainerDisplayStates {
    // Synchronized so that reading and replacing the state happen as one step when callers race.
    state = state.next(newState)
    Timber.v(
      "$adUnit " +
          " StateController setAndGet() - oldState: ${newState.name}, nextState: ${state.name}"
    )
    return state
  }

  /**
   * Returns if the state is [ContainerDisplayStates.DISPLAYING].
   */
  override val isDisplaying: Boolean get() = state == ContainerDisplayStates.DISPLAYING
}
