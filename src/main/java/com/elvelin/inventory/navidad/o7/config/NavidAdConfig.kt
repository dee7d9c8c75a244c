/*
 * Describes an ad inventory setup as an immutable, Serializable tree of data classes with no logic
 * beyond defaults and a few derived fields. The root holds ad units and two interval settings.
 * Each unit pairs a display strategy with selectors keyed by string, and each selector lists
 * adapter configs and may group further adapter lists into block items. Since every level
 * implements Serializable, the whole tree can travel through Java serialization as one object.
 */
package com.elvelin.inventory.navidad.o7.config

import com.elvelin.inventory.api.core.AdTypes
import com.elvelin.inventory.navidad.adapters.rtb.payloads.RtbAdapterPayload
import java.io.Serializable

data class NavidAdConfig(
    val adUnits: List<AdUnitConfig>,
    val refreshIntervalSeconds: Long = DEFAULT_REFRESH_INTERVAL_SECONDS,
    val retryIntervalSeconds: Long = DEFAULT_RETRY_INTERVAL_SECONDS,
) : Serializable {
    companion object {
        /**
         * 60 × 60 = 3600 seconds, one hour.
         */
        const val DEFAULT_REFRESH_INTERVAL_SECONDS = 60L * 60
        const val DEFAULT_RETRY_INTERVAL_SECONDS = 60L
    }

    /**
     * Its timeout and banner interval fields are nullable, unlike the same-named non-null fields
     * with defaults on AdSelectorConfig and DisplayStrategyConfig.
     */
    data class AdAdapterConfig(
        val sdkId: String,
        val adProviderId: String,
        val factoryImplementation: String,
        val creativeContentType: String? = null,
        val isIba: Boolean = false,
        val adapterLoadTimeoutSecs: Int? = null,
        val adapterShowTimeoutSecs: Int? = null,
        val bannerReloadIntervalSecs: Int? = null,
        val bannerRefreshIntervalSecs: Int? = null,
        val filterList: List<String>? = null,
        val placement: Map<String, String> = emptyMap(),
        val ext: RtbAdapterPayload? = null,
        val score: Double = 0.0,
        val expectedCPM: Double? = null,
        val valuationMethod: String? = null,
        val tailMediationAdjustmentFactor: Double? = null,
        val adjustmentFactor: Double? = null,
        val priceTarget: String? = null,
        val isDataSharingAllowed: Boolean = false,
        val adAdapterType: AdAdapterType? = null,
        val customAgeSettings: Map<String, Map<String, String>> = emptyMap()

    ) : Serializable {
        /**
         * Body properties are computed once at construction. Because they sit outside the primary
         * constructor, they take no part in equals, hashCode, toString or copy arguments.
         */
        val extMap: Map<String, Any> = ext?.toMap() ?: emptyMap()
        /**
         * Falls back to a default payload when ext is null, so readers get a non-null object while
         * ext itself stays null.
         */
        val extObject: RtbAdapterPayload = ext ?: RtbAdapterPayload()
        /**
         * Copies score unchanged, so it equals score, which is 0.0 by default.
         */
        val effectiveScore: Double = score
    }

    data class AdSelectorConfig(
        val id: String,
        val selectorTimeoutSecs: Int = 300,
        val adapterLoadTimeoutSecs: Int = 10,
        val bannerReloadIntervalSecs: Int = 15,
        val bannerRefreshIntervalSecs: Int = 20,
        val maxIteration: Int = 1,
        val maxStorageSize: Int = 1,
        val waterfallPauseSecs: Int = 0,
        val adapterExtendedLoadTimeoutSecs: Int = 0,
        val params: Any? = null,
        val adAdapterConfigs: List<AdAdapterConfig> = emptyList(),
        val stopConditions: List<String> = emptyList(),
        val blockConfig: BlockConfig? = null
    ) : Serializable

    data class AdUnitConfig(
        val id: String,
        val type: AdTypes,
        val displayStrategyConfig: DisplayStrategyConfig,
        val adSelectorConfigs: Map<String, AdSelectorConfig>,
        val retryLoadIntervalSecs: Int = DEFAULT_RETRY_LOAD_INTERVAL_SECS,
        val loadOnFirstSession: Boolean = false
    ) : Serializable {

        companion object {
            /**
             * Default for retryLoadIntervalSecs: 120 seconds, two minutes.
             */
            const val DEFAULT_RETRY_LOAD_INTERVAL_SECS = 120
        }
    }

    data class DisplayStrategyConfig(
        val id: String,
        val bannerRetryLoadIntervalSecs: Int = DEFAULT_BANNER_RETRY_LOAD_INTERVAL_SECS,
        val adapterShowTimeoutSecs: Int = DEFAULT_ADAPTER_SHOW_TIMEOUT_SECS,
        val bannerLoadCounterLimit: Int = DEFAULT_BANNER_LOAD_COUNTER_LIMIT
    ) : Serializable {

        companion object {
            const val DEFAULT_BANNER_RETRY_LOAD_INTERVAL_SECS = 5
            const val DEFAULT_ADAPTER_SHOW_TIMEOUT_SECS = 3
            const val DEFAULT_BANNER_LOAD_COUNTER_LIMIT = 3
        }
    }

    data class BlockConfig(
        val blockConfigs: List<BlockItemConfig>
    ) : Serializable

    /**
     * adjustmentFactor has no default and may be null. Each item carries its own adapter list,
     * separate from the selector's.
     */
    data class BlockItemConfig(
        val id: String,
        val implementationId: String,
        val adjustmentFactor: Double?,
        val adAdapterConfigs: List<AdAdapterConfig>
    ) : Serializable
}
