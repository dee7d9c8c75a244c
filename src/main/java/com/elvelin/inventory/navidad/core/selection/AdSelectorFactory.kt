package com.elvelin.inventory.navidad.core.selection

import com.elvelin.inventory.api.core.AdTypes
import com.elvelin.inventory.navidad.adapters.rtb.communication.RtbNotificationHandler
import com.elvelin.inventory.navidad.core.adapters.AdAdapterRegistry
import com.elvelin.inventory.navidad.core.common.TaskExecutorService
import com.elvelin.inventory.navidad.core.registry.AdStorageControllerRegistry
import com.elvelin.inventory.navidad.core.selection.blocks.MediationBlockRegistry
import com.elvelin.inventory.navidad.logging.logger
import com.elvelin.inventory.navidad.o7.config.NavidAdConfig
import javax.inject.Inject

/**
 * A factory that creates instances of AdSelector based on the AdSelectors and configuration.
 *
 * @property adStorageControllerRegistry Registry to get the ad storage controller for the auction.
 * @property rtbNotificationHandler Instance of RtbNotificationHandler to manage notifications from the RTB server to adapters
 */
class AdSelectorFactory @Inject constructor(
    private val adStorageControllerRegistry: AdStorageControllerRegistry,
    private val rtbNotificationHandler: RtbNotificationHandler,
    private val adAdapterRegistry: AdAdapterRegistry,
) {

    /**
     * Creates an instance of AdSelector based on the provided AdSelectors and configuration.
     *
     * Based on the type of ad selector chosen, the required components are provided
     * to create an instance of that selector.
     *
     * @param adSelector The type of AdSelector to create.
     * @param adUnitConfig Configuration parameters for an ad unit.
     * @param publisherAdConfig A configuration for a specific ad unit instance
     * @return An AdSelector instance after creating it.
     */
    fun createInstance(
        adSelector: AdSelectors,
        taskExecutorService: TaskExecutorService,
        adUnitConfig: NavidAdConfig.AdUnitConfig,
        adSelectorConfig: NavidAdConfig.AdSelectorConfig,
        publisherAdConfig: PublisherAdConfig,
        adSectorRegistry: AdSelectorRegistry
    ): AdSelector {
        // The RTB storage controller is resolved for every selector type before the branch. Every
        // selector built below receives it, whatever the ad unit type.
        val rtbStorageController = adStorageControllerRegistry.getRtbInstance(publisherAdConfig.adUnit)
        // The when is exhaustive over AdSelectors with no else branch. Adding an enum entry fails
        // compilation until a matching case is added here.
        return when (adSelector) {
            AdSelectors.DYNAMIC_MEDIATION_01 -> {
                BaseDynamicMediation01AdSelector(
                    rtbStorageController,
                    taskExecutorService,
                    adSelectorConfig.selectorTimeoutSecs,
                    rtbNotificationHandler
                )
            }

            AdSelectors.HYBRID_MEDIATION_01 -> {
                // A pre-RTB storage controller exists only for banner, interstitial and rewarded
                // units. Every other unit type passes null, so the selector must cope without
                // pre-RTB storage.
                val preRtbStorageController = when (publisherAdConfig.adUnit.type) {
                    AdTypes.BANNER, AdTypes.INTERSTITIAL, AdTypes.REWARDED -> {
                        adStorageControllerRegistry.getPreRtbInstance(publisherAdConfig.adUnit)
                    }
                    else -> {
                        null
                    }
                }
                // A new RtbSelectorUtil is created for each selector instance, so no state is
                // shared between selectors.
                val rtbSelectorUtil = RtbSelectorUtil()
                BaseHybridMediation01AdSelector(
                    rtbStorageController,
                    preRtbStorageController,
                    taskExecutorService,
                    adSelectorConfig.selectorTimeoutSecs,
                    rtbSelectorUtil,
                    rtbNotificationHandler
                )
            }
            AdSelectors.BLOCK_MEDIATION_MAX_PRICE_01 -> {
                // This uses the same unit-type rule as the hybrid branch. Keep the two lists of
                // types in sync.
                val preRtbStorageController = when (publisherAdConfig.adUnit.type) {
                    AdTypes.BANNER, AdTypes.INTERSTITIAL, AdTypes.REWARDED -> {
                        adStorageControllerRegistry.getPreRtbInstance(publisherAdConfig.adUnit)
                    }
                    else -> {
                        null
                    }
                }

                // The registry is passed along so that each block can fetch its own processors
                // through getSelectorProcessors(BlockItemConfig, ...).
                val mediationBlocks = MediationBlockRegistry.createMediationBlocks(
                    adUnitConfig,
                    adSelectorConfig,
                    publisherAdConfig,
                    adAdapterRegistry,
                    adSectorRegistry,
                    adSelector,
                    taskExecutorService
                )
                BlockMediation01AdSelector(
                    rtbStorageController,
                    preRtbStorageController,
                    rtbNotificationHandler,
                    mediationBlocks,
                    taskExecutorService,
                    adSelectorConfig.selectorTimeoutSecs
                )
            }
            AdSelectors.OPTIMIZED_HYBRID_MEDIATION_01 -> {
                BaseOptimizedHybridMediation01AdSelector(
                    rtbStorageController,
                    taskExecutorService,
                    adSelectorConfig.selectorTimeoutSecs,
                    rtbNotificationHandler
                )
            }
        }
    }

    companion object {

        /**
         * Converts the AdSelector Id received from the published config json to AdSelectors enum.
         *
         * @param beSelectorId The AdSelector Id received from the published config json.
         * @return An instance of AdSelectors enum if the AdSelector Id matches its name, ignoring case, else null.
         */
        fun convertFromBeToType(beSelectorId: String): AdSelectors? {
            // Matching is on the enum name, ignoring case, not on systemName. For example,
            // "HYBRID_MEDIATION_01" and "hybrid_mediation_01" both resolve.
            val adSelector = AdSelectors.getFromString(beSelectorId)
            if (adSelector == null) {
                logger().error("No adSelector registered for BE ids [beSeletorId: $beSelectorId]")
                return null
            }
            return adSelector
        }
    }
}
