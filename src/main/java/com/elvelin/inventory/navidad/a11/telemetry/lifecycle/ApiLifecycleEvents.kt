/*
 * Builds a LifecycleEvent for public-API calls. The adapter name and call id are taken from adInfo
 * when it is given. The full ad info payload is attached only when includeAdInfo is true. The
 * three optional selection fields are packed into a data payload.
 */
package com.elvelin.inventory.navidad.a11.telemetry.lifecycle

import com.elvelin.inventory.api.core.AdUnits
import com.elvelin.inventory.navidad.a11.telemetry.payload.LifecycleEventDataPayload
import com.elvelin.inventory.navidad.core.adapters.dispatcher.toLifecycleAdInfoPayload
import com.elvelin.sirius.api.AdInfo

internal fun apiLifecycleEvent(
    eventId: String,
    adUnit: AdUnits,
    adInfo: AdInfo? = null,
    failReason: String? = null,
    includeAdInfo: Boolean = false,
    selectionId: Long? = null,
    cacherId: String? = null,
    externalFloorPrice: Double? = null,
) = LifecycleEvent(
    eventId = eventId,
    adUnit = adUnit.id,
    sdkAdapter = adInfo?.sdkAdapter,
    adAdapterId = adInfo?.adCallId,
    failReason = failReason,
    adInfo = if (includeAdInfo) adInfo.toLifecycleAdInfoPayload() else null,
    data = apiEventData(selectionId, cacherId, externalFloorPrice),
)

/**
 * Returns null unless at least one field is set, so an event never carries an all-null data
 * object; for example, only cacherId "c1" gives a payload whose other two fields are null.
 */
private fun apiEventData(
    selectionId: Long?,
    cacherId: String?,
    externalFloorPrice: Double?,
): LifecycleEventDataPayload? =
    if (selectionId != null || cacherId != null || externalFloorPrice != null) {
        LifecycleEventDataPayload(
            adSelectionId = selectionId,
            cacherId = cacherId,
            externalFloorPrice = externalFloorPrice,
        )
    } else {
        null
    }
