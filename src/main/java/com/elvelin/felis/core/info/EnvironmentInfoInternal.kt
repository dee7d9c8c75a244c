package com.elvelin.felis.core.info

/**
 * Internal counterpart to [EnvironmentInfo].
 */
interface EnvironmentInfoInternal : EnvironmentInfo {
    /**
     * The value of [System.currentTimeMillis] when the environment info was created.
     */
    val startupTime: Long

    /**
     * Sets the suffix appended to [EnvironmentInfo.platform].
     */
    fun setPlatformSuffix(suffix: String?)
}
