/*
 * Compares a processor's score against a previous block's clearing value, scaled by an adjustment
 * factor.
 */
@file:JvmName("MediationBlockResultKt")

package com.elvelin.inventory.navidad.core.selection.blocks

import com.elvelin.inventory.navidad.core.selection.processors.AdSelectorProcessor
import com.elvelin.inventory.navidad.logging.logger

internal fun AdSelectorProcessor.moreValuableThanBlockResult(
    blockType: MediationBlockType,
    blockResult: MediationBlockResult?,
    adjustmentFactor: Double
): Boolean {
    val processorScore = adAdapter.score ?: 0.0
    val blockScore = (blockResult?.clearingValue ?: 0.0) * adjustmentFactor
    // Ties pass. A null score or a missing result counts as 0.0, so with no result any
    // non-negative score passes. For example, score 1.2 against 1.0 × 1.1 = 1.1 gives true.
    val res = processorScore >= blockScore

    if (res) {
        logger().debug("[Block][${adUnit.type}][${blockType}] - ${adAdapter.adProviderId} more valuable than current best - $res -> $processorScore >= $blockScore (c=$adjustmentFactor, base=${blockResult?.clearingValue})")
    }

    return res
}
