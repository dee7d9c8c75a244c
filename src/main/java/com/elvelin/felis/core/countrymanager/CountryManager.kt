package com.elvelin.felis.core.countrymanager

/**
 * Resolves the country code from a stored user override and the remote config value.
 */
interface CountryManager {

    /**
     * Check if it's allowed to change the country/region in settings.
     */
    suspend fun isCountryCodeOverrideEnabled(): Boolean

    /**
     * Set value that takes precedence over the remote config value.
     */
    suspend fun setUserCountryCodeOverride(countryCode: String)

    /**
     * Stored user choice or null if not set
     */
    suspend fun getUserCountryCodeOverride(): String?

    /**
     * The value from remote config or null if remote config is unavailable
     */
    suspend fun getRemoteConfigCountryCode(): String?

    /**
     * The currently used country code.
     *
     * The priority:
     *  1. User choice
     *  2. Remote config
     *  3. null
     */
    suspend fun getCountryCode(): String?

    suspend fun setRegionOverride(region: String?)

    /**
     * Stored separately from the country code and never consulted by getCountryCode.
     */
    suspend fun getRegionOverride(): String?

    suspend fun getUserChosenCountryCode(): String?
}
