/*
 * Turns the selector configuration's block list into mediation block objects, one per entry and in
 * the same order. For each entry it asks the adapter registry for that block's adapters.
 * Processors are built from those adapters only when the selector splits processors. The block
 * class is picked from the entry's implementation id, and every block shares the same selector.
 */
package com.elvelin.inventory.navidad.core.selection.blocks

import com.elvelin.inventory.navidad.core.adapters.AdAdapterRegistry
import com.elvelin.inventory.navidad.core.common.TaskExecutorService
import com.elvelin.inventory.navidad.core.selection.AdSelectorRegistry
import com.elvelin.inventory.navidad.core.selection.AdSelectors
import com.elvelin.inventory.navidad.core.selection.PublisherAdConfig
import com.elvelin.inventory.navidad.logging.logger
import com.elvelin.inventory.navidad.o7.config.NavidAdConfig

internal object MediationBlockRegistry {

    fun createMediationBlocks(
        adUnitConfig: NavidAdConfig.AdUnitConfig,
        adSelectorConfig: NavidAdConfig.AdSelectorConfig,
        publisherAdConfig: PublisherAdConfig,
        adAdapterRegistry: AdAdapterRegistry,
        adSelectorRegistry: AdSelectorRegistry,
        selector: AdSelectors,
        taskExecutorService: TaskExecutorService,
    ): List<MediationBlock> {
        // A missing block configuration yields an empty list rather than an error.
        val blocks = adSelectorConfig.blockConfig?.blockConfigs ?: return emptyList()

        val mediationBlocks: MutableList<MediationBlock> = mutableListOf()

        for ((index, blockItem) in blocks.withIndex()) {
            val adAdapters = adAdapterRegistry.getAdAdapters(
                blockItem,
                adUnitConfig,
                publisherAdConfig,
                adSelectorConfig,
                taskExecutorService
            )

            logger().debug("[BlockRegistry] - Ad adapters for block ${blockItem.implementationId} - ${adAdapters.size}")

            // Without split processors every block gets null, and BaseMediationBlock.process then
            // returns at once on each call.
            val processors = if (selector.isSplitProcessors) {
                adSelectorRegistry.getSelectorProcessors(
                    blockItem,
                    publisherAdConfig.adUnit,
                    adAdapters,
                    taskExecutorService
                )
            } else {
                null
            }

            // The id is uppercased and matched by name, so sdk_waterfall selects SDK_WATERFALL. An
            // id with no matching constant makes valueOf throw IllegalArgumentException, which
            // ends the whole call with no list returned.
            val mediationBlock: BaseMediationBlock = when (MediationBlockType.valueOf(
                blockItem.implementationId.uppercase()
            )) {
                // Each branch passes the same arguments. index is the zero-based position of the
                // entry in the configuration and becomes blockIndex, so the first configured block
                // gets 0.
                MediationBlockType.HB_BIDDING -> {
                    HBBiddingMediationBlock(
                        MediationBlockType.HB_BIDDING,
                        blockItem,
                        index,
                        selector,
                        adAdapters,
                        processors,
                    )
                }
                MediationBlockType.SDK_WATERFALL -> {
                    SDKWaterfallMediationBlock(
                        MediationBlockType.SDK_WATERFALL,
                        blockItem,
                        index,
                        selector,
                        adAdapters,
                        processors,
                    )
                }
                MediationBlockType.TAIL_MEDIATION -> {
                    TailMediationBlock(
                        MediationBlockType.TAIL_MEDIATION,
                        blockItem,
                        index,
                        selector,
                        adAdapters,
                        processors,
                    )
                }
                MediationBlockType.OFFLINE -> {
                    OfflineMediationBlock(
                        MediationBlockType.OFFLINE,
                        blockItem,
                        index,
                        selector,
                        adAdapters,
                        processors,
                    )
                }
            }

            mediationBlocks.add(mediationBlock)
        }

        return mediationBlocks
    }

}
