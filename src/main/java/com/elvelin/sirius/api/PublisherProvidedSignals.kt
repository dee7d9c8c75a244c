package com.elvelin.sirius.api

/**
 * Publisher-provided signals for improved targeting.
 */
interface PublisherProvidedSignals {
    /** Set if user is a paid user. */
    fun setPaidUser(isPaidUser: Boolean?)

    /** Set user identifier. */
    fun setUserId(userId: String?)

    /** Set list of installed apps on the user's phone. */
    fun setInstalledApps(installedApps: List<String>?)
}
