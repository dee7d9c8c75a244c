/*
 * Stores a context, config and environment info on initialize and answers both lookups from them.
 * The reporting id comes only from the analytics config. The country code prefers the config and
 * falls back to the environment info.
 */
package com.elvelin.inventory.navidad.o7.services

import android.content.Context
import com.elvelin.felis.core.config.Config
import com.elvelin.felis.core.info.EnvironmentInfo
import javax.inject.Inject

class PersistenceServiceBase @Inject constructor(): PersistenceService {

    /**
     * Must run before either getter, because reading an unset lateinit field throws
     * UninitializedPropertyAccessException.
     */
    override fun initialize(context: Context, felisConfig: Config, environmentInfo: EnvironmentInfo) {
        this.context = context
        this.felisConfig = felisConfig
        this.environmentInfo = environmentInfo
    }

    override suspend fun getReportingId(): String? {
        return felisConfig.getAnalytics()?.reportingId
    }

    override suspend fun getUserCountryCode(): String? {
        // The environment country code is used only when the general config or its
        // clientCountryCode is null.
        return felisConfig.getGeneral()?.clientCountryCode ?: environmentInfo.countryCode
    }

    protected lateinit var context: Context
    private lateinit var felisConfig: Config
    private lateinit var environmentInfo: EnvironmentInfo
}
