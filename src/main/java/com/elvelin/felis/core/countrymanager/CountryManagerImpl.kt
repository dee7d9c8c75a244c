/*
 * Resolves the active country code from a stored user override and the remote config user data,
 * with the override taking priority. Overrides are persisted through the repository. Setting a
 * country also logs an analytics event and then asks the config to refresh with the CountryChange
 * reason.
 */
package com.elvelin.felis.core.countrymanager

import com.elvelin.felis.base.utils.logger
import com.elvelin.felis.core.analytics.Analytics
import com.elvelin.felis.core.config.Config
import com.elvelin.felis.core.config.domain.RefreshReason
import com.elvelin.felis.core.logger.LogMarker
import javax.inject.Inject

class CountryManagerImpl @Inject constructor(
    private val analytics: Analytics,
    private val config: Config,
    private val repository: CountryManagerRepository,
) : CountryManager {

    override suspend fun isCountryCodeOverrideEnabled(): Boolean =
        config.getUser()?.showCountryCodeOverride ?: true

    override suspend fun setUserCountryCodeOverride(countryCode: String) {
        logger().info(LogMarker.countryManager, "Set user country code override: '$countryCode'")
        repository.saveUserCountryCodeOverride(countryCode)
        analytics.logEventIfActive(CountrySelectEvent(countryCode))
        // The refresh is requested only after the override has been saved and the event logged.
        config.refresh(RefreshReason.CountryChange)
    }

    override suspend fun getUserCountryCodeOverride(): String? =
        repository.getUserCountryCodeOverride()

    override suspend fun getRemoteConfigCountryCode(): String? =
        config.getUser()?.countryCode

    override suspend fun getCountryCode(): String? =
        getUserCountryCodeOverride().takeIf { !it.isNullOrEmpty() } ?: getRemoteConfigCountryCode()

    override suspend fun setRegionOverride(region: String?) {
        logger().info(LogMarker.countryManager, "Set region override: '$region'")
        // A null region is handed to the repository unchanged.
        repository.saveRegionOverride(region)
    }

    override suspend fun getRegionOverride(): String? =
        repository.getRegionOverride()

    override suspend fun getUserChosenCountryCode(): String? =
        getUserCountryCodeOverride().takeIf { !it.isNullOrEmpty() } ?: getRemoteConfigCountryCode()

}
