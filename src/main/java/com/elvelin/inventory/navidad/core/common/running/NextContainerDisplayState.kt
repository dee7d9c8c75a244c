/*
 * Maps a requested transition to the state that follows the current one.
 */
package com.elvelin.inventory.navidad.core.common.running

interface NextContainerDisplayState {
  fun next(newState: ContainerDisplayStates): ContainerDisplayStates
}
