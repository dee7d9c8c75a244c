/*
 * Describes one ad selector: its adapter list, optional block configuration, stop conditions and
 * timeouts, read from JSON by a Moshi-generated adapter under the keys in AdConfigConstants. A key
 * missing from the JSON leaves the constructor default in place, while an explicit null sets a
 * nullable Duration to null. updateAdAdapterConfig can swap the adapter list after parsing, and
 * both list getters read it anew on every access.
 */
package com.elvelin.inventory.navidad.o7.config

import com.elvelin.inventory.navidad.core.json.SkipInvalidElements
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import kotlin.time.Duration
import kotlin.time.DurationUnit
import kotlin.time.toDuration

@JsonClass(generateAdapter = true)
data class AdSelectorConfig(
    @Json(name = AdConfigConstants.CONFIG_AD_ADAPTER_CONFIGS)
    var adAdapterConfig: List<AdAdapterConfig> = emptyList(),
    @Json(name = "bC")
    var blockConfiguration: BlockConfiguration? = null,
    @Json(name = AdConfigConstants.CONFIG_SELECTOR_ID)
    val displayName: String = "",
    @Json(name = AdConfigConstants.CONFIG_STOP_CONDITIONS)
    @SkipInvalidElements
    var adStopCondition: List<StopCondition> = emptyList(),
    @Json(name = AdConfigConstants.CONFIG_SELECTOR_TIMEOUT_S)
    var selectorTimeout: Duration? = 300.toDuration(DurationUnit.SECONDS),
    @Json(name = AdConfigConstants.CONFIG_SELECTOR_ADAPTER_LOAD_TIMEOUT_S)
    val adapterLoadTimeout: Duration? = 10.toDuration(DurationUnit.SECONDS),
    @Json(name = AdConfigConstants.CONFIG_SELECTOR_BANNER_RELOAD_TIMEOUT_S)
    val bannerReloadInterval: Duration? = null,
    @Json(name = AdConfigConstants.CONFIG_SELECTOR_BANNER_REFRESH_TIMEOUT_S)
    val bannerRefreshInterval: Duration? = null,
    @Transient
    val maxIteration: Long = 1,
    @Transient
    val maxStorageSize: Long = 1,
    @Transient
    val waterfallPause: Duration? = 0.toDuration(DurationUnit.SECONDS),
    @Transient
    val adapterExtendedLoadTimeout: Duration? = 0.toDuration(DurationUnit.SECONDS)
) {
    /**
     * Builds a new filtered list on every read, and an empty adapter list gives an empty result.
     */
    val activeAdAdapterConfig: List<AdAdapterConfig>
        get() = adAdapterConfig.filter { it.active }

    /**
     * Returns the stored list itself, including inactive adapters.
     */
    val allAdAdapterConfig: List<AdAdapterConfig>
        get() = adAdapterConfig

    fun updateAdAdapterConfig(list: List<AdAdapterConfig>) {
        adAdapterConfig = list
    }
}
