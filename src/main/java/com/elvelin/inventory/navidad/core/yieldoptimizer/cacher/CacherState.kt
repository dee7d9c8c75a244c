package com.elvelin.inventory.navidad.core.yieldoptimizer.cacher

/**
 * States that the cacher can be in.
 */
internal enum class CacherState {

    /**
     * Initial state, not loaded
     */
    Initialized,

    /**
     * Loading an ad
     */
    Loading,

    /**
     * Loading during a grace period
     */
    LoadingGrace,

    /**
     * Waiting before the next load
     */
    Sleeping,

    /**
     * The app is in the background
     */
    Backgrounded
}
