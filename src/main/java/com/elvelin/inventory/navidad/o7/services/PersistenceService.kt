/*
 * Contract for setup with an Android context, config and environment info, then suspending
 * nullable lookups.
 */
package com.elvelin.inventory.navidad.o7.services

import android.content.Context
import com.elvelin.felis.core.config.Config
import com.elvelin.felis.core.info.EnvironmentInfo

interface PersistenceService {

    fun initialize(context: Context, felisConfig: Config, environmentInfo: EnvironmentInfo)

    suspend fun getReportingId(): String?

    suspend fun getUserCountryCode(): String?
}
