/*
 * Implements Config and is created by injection through a no-argument constructor that needs no
 * dependencies.
 */
package com.elvelin.felis.core.config

import com.elvelin.felis.core.config.domain.Analytics
import com.elvelin.felis.core.config.domain.DeviceInfo
import com.elvelin.felis.core.config.domain.General
import com.elvelin.felis.core.config.domain.RefreshReason
import com.elvelin.felis.core.config.domain.User
import javax.inject.Inject

class ConfigImpl @Inject constructor(): Config {
    /**
     * Like the other getters here, returns null, which Config defines as unavailable, so callers
     * need a fallback path.
     */
    override suspend fun getUser(): User? {
        return null
    }

    override suspend fun getGeneral(): General? {
        return null
    }

    override suspend fun getDeviceInfo(): DeviceInfo? {
        return null
    }

    override suspend fun getAnalytics(): Analytics? {
        return null
    }

    override fun refresh(reason: RefreshReason?) {

    }
}
