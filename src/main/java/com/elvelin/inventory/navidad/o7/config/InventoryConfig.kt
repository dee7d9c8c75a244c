/*
 * Holds the inventory configuration that Moshi decodes from short JSON keys, and derives views
 * from it. Ad units read from "aUs" are filtered lazily to those whose type AdTypes can resolve.
 * Every lookup, the legacy mapping and the test-SDK filter read that filtered list.
 * mapToLegacyConfig turns the filtered units, selectors, blocks and adapters into a NavidAdConfig,
 * and fills absent durations with fixed fallback seconds. applyTestSdkFilter returns a copy built
 * from the filtered units, so the copy filters again on first access.
 */
package com.elvelin.inventory.navidad.o7.config

import com.elvelin.felis.base.logger.client
import com.elvelin.inventory.api.core.AdTypes
import com.elvelin.inventory.api.core.AdUnits
import com.elvelin.inventory.navidad.core.json.SkipInvalidElements
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import timber.log.Timber
import kotlin.time.Duration
import kotlin.time.Duration.Companion.minutes
import kotlin.time.Duration.Companion.seconds

/**
 * The generated adapter uses the constructor defaults for keys missing from the JSON, so a config
 * without "rFIS" refreshes every 60 minutes. lastFetchedAt has no short key, so when it is absent
 * it takes the clock time at decoding.
 */
@JsonClass(generateAdapter = true)
data class InventoryConfig(
    @Json(name = "nAV")                                        var navidadVersion: String? = null,
    @Json(name = "aAV")                                        var appVersion: String? = null,
    @Json(name = "nFCRE")       val nonFatalCrashReportingEnabled: Boolean? = false,
    @Json(name = "tC")          val telemetryConfig: TelemetryConfig? = null,
    @Json(name = "rFIS")        val configRefreshInterval: Duration? = 60.minutes,
    @Json(name = "rTIS")        val configRetryInterval: Duration? = 60.seconds,
    @Json(name = "v")           val variant: String? = null,
    @Json(name = "aIT")         val adapterInitType: AdapterInitType = AdapterInitType.EAGER,

    @Json(name = "aUs")
    @SkipInvalidElements
    @Deprecated(
        message = "serializedConfigAdUnits is deprecated",
        replaceWith = ReplaceWith("configAdUnits")
    )
    val serializedConfigAdUnits: List<AdUnit> = emptyList(),
    val lastFetchedAt: Long = System.currentTimeMillis()
) {
    companion object {
        /**
         * applyTestSdkFilter adds this marker to, or removes it from, each adapter's acFilterList.
         */
        const val FILTER_KEY_TEST_SDK = "TEST_SDK_FILTER"
    }

    // Ad units whose type is unknown to this SDK are dropped (and logged)
    @delegate:Transient
    private val validConfigAdUnits: List<AdUnit> by lazy {
        // The lambda runs on the first access to each instance, so the warning for a dropped unit
        // is logged once per instance. @delegate:Transient keeps the lazy delegate out of Java
        // serialization.
        serializedConfigAdUnits.filter {
            (AdTypes.resolveFrom(it.type) != null).also { valid ->
                if (!valid) Timber.client("conf").w(
                    "[InventoryConfig] Dropping ad unit '${it.displayName}': unknown type '${it.type}'"
                )
            }
        }
    }
    /**
     * Always returns the filtered list, never the raw serializedConfigAdUnits.
     */
    val configAdUnits: List<AdUnit> get() = validConfigAdUnits
    /**
     * Builds a new NavidAdConfig on every read, because the result is not cached.
     */
    val legacyConfig: NavidAdConfig get() = mapToLegacyConfig()

    /**
     * If several units share a type, the first one in list order wins. Returns null when no unit
     * matches.
     */
    fun adUnitConfigBy(type: AdUnits): AdUnit? = configAdUnits.find { it.adUnit == type }

    /**
     * Takes the first selector in the map's iteration order. Returns null when no unit matches or
     * the unit has no selectors.
     */
    fun adSelectorConfigBy(type: AdUnits): AdSelectorConfig? =
        adUnitConfigBy(type)?.adSelectorConfigs?.values?.firstOrNull()

    /**
     * Returns null only when no unit matches, and an empty list when the matched unit has no
     * selectors.
     */
    fun adSelectorsConfigBy(type: AdUnits): List<AdSelectorConfig>? =
        adUnitConfigBy(type)?.adSelectorConfigs?.values?.toList()

    /**
     * Durations are truncated to whole seconds, so a 90.5 s selector timeout becomes 90. Absent
     * values fall back to fixed numbers: a missing selector timeout gives 300, missing banner
     * reload and refresh intervals give 1_000_000, and a missing unit retry gives 120. blockConfig
     * stays null when the selector has no block configuration.
     */
    private fun mapToLegacyConfig(): NavidAdConfig =
        NavidAdConfig(
            adUnits = configAdUnits.map { adUnit ->
                NavidAdConfig.AdUnitConfig(
                    id = adUnit.displayName,
                    type = adUnit.adUnit.type,
                    displayStrategyConfig = NavidAdConfig.DisplayStrategyConfig(
                        id = adUnit.displayStrategy.id,
                        bannerRetryLoadIntervalSecs = adUnit.displayStrategy.retryLoadInterval?.inWholeSeconds?.toInt() ?: 5,
                        adapterShowTimeoutSecs = adUnit.displayStrategy.adapterShowTime?.inWholeSeconds?.toInt() ?: 3,
                        bannerLoadCounterLimit = adUnit.displayStrategy.loadCounterLimit ?: 3,
                    ),
                    adSelectorConfigs = adUnit.adSelectorConfigs.mapValues { (id, selector) ->
                        NavidAdConfig.AdSelectorConfig(
                            id = id,
                            selectorTimeoutSecs = selector.selectorTimeout?.inWholeSeconds?.toInt() ?: 300,
                            adapterLoadTimeoutSecs = selector.adapterLoadTimeout?.inWholeSeconds?.toInt() ?: 10,
                            bannerReloadIntervalSecs = selector.bannerReloadInterval?.inWholeSeconds?.toInt() ?: 1_000_000,
                            bannerRefreshIntervalSecs = selector.bannerRefreshInterval?.inWholeSeconds?.toInt() ?: 1_000_000,
                            stopConditions = selector.adStopCondition.map { it.name },
                            blockConfig = selector.blockConfiguration?.activeBlockConfig?.map { block ->
                                NavidAdConfig.BlockItemConfig(
                                    id = block.mediationBlockId,
                                    implementationId = block.blockImplementationId,
                                    adjustmentFactor = block.adjustmentFactor,
                                    adAdapterConfigs = parseNewAdapterListToOld(block.activeAdAdapterConfig)
                                )
                            }?.let { NavidAdConfig.BlockConfig(it) },
                            adAdapterConfigs = parseNewAdapterListToOld(selector.activeAdAdapterConfig)
                        )
                    },
                    retryLoadIntervalSecs = adUnit.retryLoadInterval?.inWholeSeconds?.toInt() ?: 2.minutes.inWholeSeconds.toInt(),
                    loadOnFirstSession = adUnit.loadOnFirstSession ?: false
                )
            },
            refreshIntervalSeconds = configRefreshInterval?.inWholeSeconds ?: 60.minutes.inWholeSeconds,
            retryIntervalSeconds = configRetryInterval?.inWholeSeconds ?: 60.seconds.inWholeSeconds
        )

    /**
     * Fields are copied one to one. Null placements and customAgeSettings become empty maps, and a
     * null score becomes 0.0. Per-adapter timeouts stay null instead of taking a default.
     */
    private fun parseNewAdapterListToOld(list: List<AdAdapterConfig>): List<NavidAdConfig.AdAdapterConfig> =
        list.map {
            NavidAdConfig.AdAdapterConfig(
                sdkId = it.acSDKId,
                adProviderId = it.acAdProviderId,
                factoryImplementation = it.acFactoryImplementation,
                creativeContentType = it.creativeContentType,
                placement = it.acPlacements ?: emptyMap(),
                isIba = it.acIba,
                filterList = it.acFilterList,
                adapterLoadTimeoutSecs = it.adapterLoadTimeout?.inWholeSeconds?.toInt(),
                adapterShowTimeoutSecs = it.adapterShowTimeout?.inWholeSeconds?.toInt(),
                bannerReloadIntervalSecs = it.acBannerReloadTimeout?.inWholeSeconds?.toInt(),
                bannerRefreshIntervalSecs = it.acBannerRefreshTimeout?.inWholeSeconds?.toInt(),
                expectedCPM = it.expectedCPM,
                priceTarget = it.acPriceTarget,
                adjustmentFactor = it.adjustmentFactor,
                score = it.score ?: 0.0,
                isDataSharingAllowed = it.dataSharingAllowed,
                ext = it.extWithAdditionalInfo,
                customAgeSettings = it.customAgeSettings ?: emptyMap(),
                tailMediationAdjustmentFactor = it.tailMediationAdjustmentFactor,
                adAdapterType = it.acAdapterType,
                valuationMethod = it.valuationMethod,
            )
        }

    /**
     * Works on each selector's adAdapterConfig list and de-duplicates the filter list. With true,
     * [A, A] becomes [A, TEST_SDK_FILTER]. With false, [A, TEST_SDK_FILTER, A] becomes [A].
     */
    fun applyTestSdkFilter(value: Boolean): InventoryConfig {
        // Starts from configAdUnits, so units with unknown types are left out of the returned
        // copy.
        val adUnits = configAdUnits.map { adUnit ->
            adUnit.copy(
                adSelectorConfigs = adUnit.adSelectorConfigs.mapValues { (_, selector) ->
                    selector.copy(
                        adAdapterConfig = selector.adAdapterConfig.map { adapterConfig ->
                            adapterConfig.copy(
                                acFilterList = if (value) adapterConfig.acFilterList
                                    .plus(FILTER_KEY_TEST_SDK).distinct()
                                else adapterConfig.acFilterList.distinct().minus(FILTER_KEY_TEST_SDK)
                            )
                        }
                    )
                }
            )
        }
        // All other fields, lastFetchedAt included, carry over unchanged.
        return copy(
            serializedConfigAdUnits = adUnits
        )
    }
}
