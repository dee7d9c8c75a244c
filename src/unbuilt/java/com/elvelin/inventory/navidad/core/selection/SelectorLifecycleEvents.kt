package com.elvelin.inventory.navidad.core.selection

import com.elvelin.inventory.api.core.AdUnits
import com.elvelin.inventory.navidad.a11.telemetry.lifecycle.LifecycleEvent
import com.elvelin.inventory.navidad.a11.telemetry.payload.LifecycleEventDataPayload

/**
 * Builds a lifecycle event for the selector; optional fields left null are passed through as null
 * in the event and its payload.
 */
internal fun selectorLifecycleEvent(
    eventId: String,
    adUnit: AdUnits,
    adSelectionId: Long,
    adSelectorId: String? = null,
    durationMillis: Long? = null,
    failReason: String? = null,
    adAdapterId: String? = null,
    finishReason: String? = null,
    stopCondition: String? = null,
    context: String? = null
) = LifecycleEvent(
    eventId = eventId,
    durationMillis = durationMillis,
    adUnitId = adUnit.id,
    adAdapterId = adAdapterId,
    failReason = failReason,
    data = LifecycleEventDataPayload(
        adSelectionId = adSelectionId,
        adSelectorId = adSelectorId,
        finishReason = finishReason,
        stopCondition = stopCondition,
        context = context
    )
)

/**
 * A null blockId is written as the text "null", for example "blockId=null;blockIndex=2".
 */
internal fun blockContext(blockId: String?, blockIndex: Int) = "blockId=$blockId;blockIndex=$blockIndex"
