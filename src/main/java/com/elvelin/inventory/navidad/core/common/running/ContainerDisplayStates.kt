/*
 * Defines a display state machine in which each current state maps a requested transition to its
 * next state through next. A request that does not apply leaves the state unchanged. SHOW and
 * RESUME are only requests, and calling next on them throws.
 */
package com.elvelin.inventory.navidad.core.common.running

enum class ContainerDisplayStates : NextContainerDisplayState {
    /* hidden and paused */ STOP {
        override fun next(newState: ContainerDisplayStates) = when (newState) {
            // Showing while stopped only reaches PAUSE: STOP then SHOW gives PAUSE, and a later
            // RESUME gives DISPLAYING.
            SHOW -> PAUSE
            RESUME -> HIDE
            else -> this
        }
    },

    /* hidden */ HIDE {
        override fun next(newState: ContainerDisplayStates) = when (newState) {
            PAUSE -> STOP
            SHOW -> DISPLAYING
            else -> this
        }
    },
    /* shown but paused */ PAUSE {
        override fun next(newState: ContainerDisplayStates) = when (newState) {
            RESUME -> DISPLAYING
            HIDE -> STOP
            else -> this
        }
    },
    /* request only, never a current state */ SHOW {
        override fun next(newState: ContainerDisplayStates) = throw IllegalStateException()
    },
    /* request only, never a current state */ RESUME {
        override fun next(newState: ContainerDisplayStates) = throw IllegalStateException()
    },
    /* shown and resumed */ DISPLAYING {
        override fun next(newState: ContainerDisplayStates) = when (newState) {
            PAUSE -> PAUSE
            HIDE -> HIDE
            else -> this
        }
    }
}
