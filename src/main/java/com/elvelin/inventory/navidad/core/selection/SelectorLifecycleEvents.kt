/*
 * Builds telemetry LifecycleEvent objects for ad selection steps, putting selection-specific
 * fields into a LifecycleEventDataPayload, and formats block identifiers as a context string.
 */
package com.elvelin.inventory.navidad.core.selection

import com.elvelin.inventory.api.core.AdUnits
import com.elvelin.inventory.navidad.a11.telemetry.lifecycle.LifecycleEvent
import com.elvelin.inventory.navidad.a11.telemetry.payload.LifecycleEventDataPayload

/**
 * Optional fields default to null; processingTime becomes durationMillis, adLoadResult becomes
 * finishReason, and the ad unit is reduced to its id.
 */
internal fun selectorLifecycleEvent(
    eventName: String,
    adUnit: AdUnits,
    selectionId: Long,
    selectorId: String? = null,
    processingTime: Long? = null,
    failReason: String? = null,
    adAdapterId: String? = null,
    adLoadResult: String? = null,
    stopCondition: String? = null,
    selectionContext: String? = null
) = LifecycleEvent(
    eventId = eventName,
    durationMillis = processingTime,
    adUnit = adUnit.id,
    adAdapterId = adAdapterId,
    failReason = failReason,
    data = LifecycleEventDataPayload(
        adSelectionId = selectionId,
        adSelectorId = selectorId,
        finishReason = adLoadResult,
        stopCondition = stopCondition,
        context = selectionContext
    )
)

/**
 * Example: ("b1", 2) gives "blockId=b1;blockIndex=2"; a null id prints as null.
 */
internal fun blockContext(blockId: String?, blockIndex: Int) = "blockId=$blockId;blockIndex=$blockIndex"
