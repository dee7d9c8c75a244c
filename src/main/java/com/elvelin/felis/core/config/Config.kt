package com.elvelin.felis.core.config

import com.elvelin.felis.core.config.domain.Analytics
import com.elvelin.felis.core.config.domain.DeviceInfo
import com.elvelin.felis.core.config.domain.General
import com.elvelin.felis.core.config.domain.RefreshReason
import com.elvelin.felis.core.config.domain.User

/**
 * Each getter may return null when that section is unavailable, so callers need a fallback for
 * every section. Refresh is not suspending and returns nothing, so callers cannot tell from the
 * call when new values arrive.
 */
interface Config {
    /**
     * Gets the user-specific configuration, or null if it is unavailable.
     */
    suspend fun getUser(): User?

    /**
     * Gets the general configuration, or null if it is unavailable.
     */
    suspend fun getGeneral(): General?

    /**
     * Gets the device-info configuration, or null if it is unavailable.
     */
    suspend fun getDeviceInfo(): DeviceInfo?

    /**
     * Gets the analytics configuration, or null if it is unavailable.
     */
    suspend fun getAnalytics(): Analytics?

    /**
     * Triggers a refresh of the configuration
     * @param reason Optional reason for the refresh
     */
    fun refresh(reason: RefreshReason? = null)

}
